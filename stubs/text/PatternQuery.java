// Stand-in for libphonenumber's PhoneNumberDesc as the matcher reads it (library internal): its pattern.
package text;

public class PatternQuery {
    public String pattern = "";
}
