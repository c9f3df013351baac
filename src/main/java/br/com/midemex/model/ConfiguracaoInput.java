/*
 * Pairs an integer input type with a text mask, both fixed by the constructor without checks and
 * then only read.
 */
package br.com.midemex.model;

public class ConfiguracaoInput
{
    private int inputType;
    private String mask;

    public ConfiguracaoInput(int inputType, String mask)
    {
        this.inputType = inputType;
        this.mask = mask;
    }

    public int getInputType()
    {
        return inputType;
    }

    public String getMask()
    {
        return mask;
    }
}
