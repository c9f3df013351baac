// Stand-in for hbb20 CCPCountry (minified V4.a): a country entry; f is its name code.
package V4;

public class a_2 {
    public String f;
}
