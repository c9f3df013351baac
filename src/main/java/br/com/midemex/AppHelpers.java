/*
 * Stateless static helpers: toasts from string resources, StringBuilder and substring shortcuts,
 * DOM child-node lookups, a four-statement SQL run, small int sums, reading a binder from a
 * Parcel, and tables mapping small int codes to names. Several of them change the objects passed
 * in, a StringBuilder, HashMap or Parcel, rather than returning fresh ones.
 */
package br.com.midemex;

import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.midemex.model.Documento;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Element;

public abstract class AppHelpers {

    public static void showFragmentToast(FragmentActivity source, final int msg, final FragmentActivity mainActivity, final int duration) {
        // The text comes from source's resources while the toast is tied to mainActivity; msg must
        // be a string resource id or getString throws.
        Toast.makeText(mainActivity, source.getResources().getString(msg), duration).show();
    }

    public static void showMideMexToast(android.app.Activity digital, final int msg, final android.content.Context mainActivity, final int duration) {
        Toast.makeText(mainActivity, digital.getResources().getString(msg), duration).show();
    }

    public static boolean isEditTextEmpty(EditText editText) {
        return editText.getText().toString().isEmpty();
    }

    /**
     * Returns the whole builder after the append, not just the piece: builder "ab", input "xyz",
     * start 0 and end 2 give "abxy".
     */
    public static String appendSubstring(int start, int end, String input, StringBuilder builder) {
        return builder.append(input.substring(start, end)).toString();
    }

    public static void appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }

    public static void appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    /**
     * Returns input.length(), not the builder's length: input "abcdef", start 1, end 3 and finalS
     * ";" append "bc;" and return 6.
     */
    public static int appendSegment(String input, int start, int end, StringBuilder builder, String finalS) {
        builder.append(input.substring(start, end));
        builder.append(finalS);
        return input.length();
    }

    public static Documento.DocumentoBuilder newDocumentoBuilder(String nrDocumento) {
        return new Documento.DocumentoBuilder().setNrDocumento(nrDocumento);
    }

    public static String concat(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static StringBuilder newStringBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static String concatWithNumbers(String first, int firstNumber, String second, int secondNumber) {
        return new StringBuilder(first).append(firstNumber).append(second).append(secondNumber).toString();
    }

    /**
     * Walks to the index-th tagName element, then to its childIndex-th child node, and returns
     * that node's value; an index past the end makes item return null and the next call in the
     * chain throw NullPointerException.
     */
    public static String getChildNodeValue(Element element, String tagName, int index, int childIndex) {
        return element.getElementsByTagName(tagName).item(index).getChildNodes().item(childIndex).getNodeValue();
    }

    public static int getChildNodeCount(Element element, String tagName, int index) {
        return element.getElementsByTagName(tagName).item(index).getChildNodes().getLength();
    }

    /**
     * The statements run in order with no transaction around them, so if one throws, the later
     * ones are skipped and the earlier ones stay applied.
     */
    public static void execAll(SQLiteDatabase db, String sql1, String sql2, String sql3, String sql4) {
        db.execSQL(sql1); db.execSQL(sql2); db.execSQL(sql3); db.execSQL(sql4);
    }

    /**
     * The result is the value L returns for value, plus both offsets.
     */
    public static int addOffsets(int value, int first, int second) {
        return com.google.android.gms.internal.measurement.H0_2.L(value) + first + second;
    }

    public static int addOffsetsWithBase(int value, int first, int second, int third) {
        return com.google.android.gms.internal.measurement.H0_2.L(value) + first + second + third;
    }

    public static int sumThreeWithBase(int value, int first, int second) {
        return com.google.android.gms.internal.mlkit_vision_barcode_bundled.O_2.r(value) + first + second;
    }

    /**
     * J's result is scaled before base is added: J giving 4, factor 3 and base 2 yield 14.
     */
    public static int scaleAndOffset(int value, int factor, int base) {
        return com.google.android.gms.internal.measurement.H0_2.J(value) * factor + base;
    }

    public static int sumFourWithBase(int value, int first, int second, int third) {
        return com.google.android.gms.internal.mlkit_vision_barcode_bundled.O_2.r(value) + first + second + third;
    }

    /**
     * Ordinals 0 to 4 become 1 to 5, so 3 gives 4; anything else, negatives included, gives 0.
     */
    public static int remapOrdinal(int ordinal) {
        switch (ordinal) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Files the passed list under key, replacing any earlier entry, then returns a new list of
     * capacity length holding only rule; the map keeps the old list, so the caller must carry on
     * with the returned one.
     */
    public static ArrayList putAndCreateList(int key, HashMap aliases, ArrayList ignoreRules, int length, String rule) {
        aliases.put(key, ignoreRules);
        ignoreRules = new ArrayList(length);
        ignoreRules.add(rule);
        return ignoreRules;
    }

    /**
     * The parcel is recycled before returning, so the caller must not use it afterwards.
     */
    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(binder);
        parcel.recycle();
        return result;
    }

    /**
     * Throws NullPointerException for a null o; otherwise it only builds and returns a
     * message-less ClassCastException for the caller to throw.
     */
    public static ClassCastException newClassCastException(Object o) {
        Objects.requireNonNull(o);
        return new ClassCastException();
    }

    public static final String toAlignmentName(int alignment) {
        switch (alignment) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                // throw null raises a NullPointerException, so any code outside 1 to 9 ends the
                // call with it.
                throw null;
        }
    }

    public static String toNumberSourceName(int source) {
        switch(source) {
            case 1:
                return "FROM_NUMBER_WITH_PLUS_SIGN";
            case 2:
                return "FROM_NUMBER_WITH_IDD";
            case 3:
                return "FROM_NUMBER_WITHOUT_PLUS_SIGN";
            case 4:
                return "FROM_DEFAULT_COUNTRY";
            case 5:
                return "UNSPECIFIED";
            default:
                // Unknown codes give the four-character text "null", not a null reference.
                return "null";
        }
    }
}
