/*
 * Enumerates four attachment choices: camera, gallery, PDF, or cancel.
 */
package br.com.midemex;

public enum OpcaoAnexo {
    CAMERA,
    GALERIA,
    PDF,
    CANCELAR
}
