/*
 * Supplies per-document-type input settings and number validation, choosing rules by whether the
 * system locale string contains "es" (and, for CNPJ masks, "pt"), plus a helper that renders a
 * PDF's first page to a bitmap. getInputConfig pairs a keyboard input class with a mask pattern.
 * isValidDocument applies length limits and, outside Spanish locales, mod-11 check-digit tests for
 * CPF, RENAVAM, PIS and CNPJ. The locale is read from Resources.getSystem() on every call, so
 * results follow the device setting rather than any per-app override.
 */
package app.device;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.InputType;

import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.TipoDocumento;

import java.io.IOException;
import java.util.InputMismatchException;

public abstract class DocumentUtils {

    /**
     * Input class and mask are chosen separately: types outside the numeric lists get
     * TYPE_CLASS_TEXT, and a type matching no mask branch keeps the empty mask.
     */
    public static ConfiguracaoInput getInputConfig(TipoDocumento tipo) {
        int inputType;
        String mask = "";
        boolean isSpanish = Resources.getSystem().getConfiguration().locale.toString().contains("es");
        if (isSpanish) {
            inputType = (tipo.equals(TipoDocumento.RG) || tipo.equals(TipoDocumento.RENAVAM) || tipo.equals(TipoDocumento.CURSO_EQUIDADE_GENERO))
                    ? InputType.TYPE_CLASS_NUMBER
                    : InputType.TYPE_CLASS_TEXT;
        } else {
            inputType = (tipo.equals(TipoDocumento.CPF)
                    || tipo.equals(TipoDocumento.CNH)
                    || tipo.equals(TipoDocumento.RENAVAM)
                    || tipo.equals(TipoDocumento.ANTT)
                    || tipo.equals(TipoDocumento.PIS)
                    || tipo.equals(TipoDocumento.BENEFICIO_INSS)
                    || tipo.equals(TipoDocumento.CNPJ))
                    ? InputType.TYPE_CLASS_NUMBER
                    : InputType.TYPE_CLASS_TEXT;
        }

        String locale = Resources.getSystem().getConfiguration().locale.toString();
        if (tipo.equals(TipoDocumento.RG)) {
            mask = locale.contains("es") ? "[0000000000000]" : "[______________]";
        } else if (tipo.equals(TipoDocumento.CPF)) {
            mask = locale.contains("es") ? "[AAAA000000AAAAAA00]" : "[000].[000].[000]-[00]";
        } else if (tipo.equals(TipoDocumento.CNPJ)) {
            // CNPJ is the one branch keyed on "pt", so a locale containing neither "es" nor "pt"
            // gets no CNPJ mask.
            mask = locale.contains("pt") ? "[00].[000].[000]/[0000]-[00]" : "";
        } else if (tipo.equals(TipoDocumento.CNH)) {
            mask = locale.contains("es") ? "[____________]" : "[000000000000]";
        } else if (tipo.equals(TipoDocumento.RENAVAM)) {
            mask = locale.contains("es") ? "[0000000]" : "[00000000000]";
        } else if (tipo.equals(TipoDocumento.APOLICE_SEGURO)) {
            mask = locale.contains("es") ? "[_______________]" : "";
        } else if (tipo.equals(TipoDocumento.ANTECEDENTES_PENAIS)) {
            mask = locale.contains("es") ? "[____________________]" : "";
        } else if (tipo.equals(TipoDocumento.CURSO_EQUIDADE_GENERO)) {
            mask = locale.contains("es") ? "[0000000000]" : "";
        } else if (tipo.equals(TipoDocumento.EXAME_TOXICOLOGICO)) {
            mask = "";
        } else if (tipo.equals(TipoDocumento.ANTT)) {
            // The last three branches invert the test: their masks apply only outside Spanish
            // locales.
            mask = !locale.contains("es") ? "[000000000]" : "";
        } else if (tipo.equals(TipoDocumento.PIS)) {
            mask = !locale.contains("es") ? "[000].[00000].[00]-[0]" : "";
        } else if (tipo.equals(TipoDocumento.BENEFICIO_INSS)) {
            mask = !locale.contains("es") ? "[000].[000].[000]-[0]" : "";
        }

        return new ConfiguracaoInput(inputType, mask);
    }

    /**
     * Returns false at the first failed rule and true otherwise; a type with no rule for the
     * current locale always passes, and str is only read when a rule for tipo applies.
     */
    public static boolean isValidDocument(TipoDocumento tipo, String str) {
        String locale = Resources.getSystem().getConfiguration().locale.toString();
        if (locale.contains("es")) {
            // Spanish rules are minimum lengths only, with no check digits; RG's 13 and CPF's 18
            // equal the slot counts of their Spanish masks.
            if (tipo.equals(TipoDocumento.RG) && str.length() < 13) return false;
            if (tipo.equals(TipoDocumento.CPF) && str.length() < 18) return false;
            if (tipo.equals(TipoDocumento.CNH) && str.length() < 4) return false;
            if (tipo.equals(TipoDocumento.RENAVAM) && str.length() < 7) return false;
            if (tipo.equals(TipoDocumento.APOLICE_SEGURO) && str.length() < 15) return false;
            if (tipo.equals(TipoDocumento.ANTECEDENTES_PENAIS) && str.length() < 4) return false;
            if (tipo.equals(TipoDocumento.CURSO_EQUIDADE_GENERO) && str.length() < 10) return false;
            if (tipo.equals(TipoDocumento.CNPJ) && str.length() < 10) return false;
        } else {
            if (tipo.equals(TipoDocumento.RG) && (str.length() < 4 || str.length() > 14)) return false;

            if (tipo.equals(TipoDocumento.CPF)) {
                // Repeated-digit strings satisfy the check-digit arithmetic (11111111111 yields
                // digits 1 and 1), so this list rejects them separately.
                String invalids[] = {"00000000000","11111111111","22222222222","33333333333","44444444444","55555555555","66666666666","77777777777","88888888888","99999999999"};
                boolean cpfValido = true;
                for (String invalid : invalids) {
                    if (str.equals(invalid)) {
                        cpfValido = false;
                        break;
                    }
                }
                // Only a bare 11-character string can pass; a masked value such as 529.982.247-25
                // is 14 characters and fails here.
                if (str.length() != 11) cpfValido = false;
                if (cpfValido) {
                    // Mod-11 check digits of the CPF
                    try {
                        // First check digit: digits 1 to 9 weighted 10 down to 2, and r of 10 or
                        // 11 maps to '0'. For 52998224725 the sum is 295, 295 % 11 = 9, r = 2, so
                        // the tenth character must be '2'.
                        int peso = 10;
                        int soma = 0;
                        char dig10, dig11;
                        for (int i = 0; i < 9; i++) {
                            int num = str.charAt(i) - 48;
                            soma += num * peso;
                            peso--;
                        }
                        int r = 11 - (soma % 11);
                        dig10 = (r == 10) || (r == 11) ? '0' : (char) (r + 48);
                        peso = 11;
                        soma = 0;
                        // Second digit weights the first ten characters, including the supplied
                        // tenth, from 11 down to 2; for the same example the sum is 347, remainder
                        // 6, r = 5, matching the final '5'.
                        for (int i = 0; i < 10; i++) {
                            int num = str.charAt(i) - 48;
                            soma += num * peso;
                            peso--;
                        }
                        r = 11 - (soma % 11);
                        dig11 = (r == 10) || (r == 11) ? '0' : (char) (r + 48);
                        if (dig10 != str.charAt(9) || dig11 != str.charAt(10)) cpfValido = false;
                    } catch (InputMismatchException e) {
                        return false;
                    }
                }
                if (!cpfValido) return false;
            }

            if (tipo.equals(TipoDocumento.CNH) && str.length() < 11) return false;
            if (tipo.equals(TipoDocumento.RENAVAM)) {
                // The first 11 characters must all be digits before they are parsed.
                if (str.trim().isEmpty() || str.length() < 11) return false;
                if (!str.substring(0, 11).matches("\\d+")) return false;
                // Weights 3, 2, then 9 down to 2 over the first ten digits; the check digit is
                // (sum × 10) % 11 with 10 mapped to 0. For 1234567890 the sum is 231, 2310 % 11 =
                // 0, so 12345678900 passes; characters after the eleventh are ignored.
                int[] multiplicadores = new int[]{3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
                int p = 0;
                for (int i = 0; i < 10; i++) p += Integer.parseInt(str.substring(i, i + 1)) * multiplicadores[i];
                int dv = (p * 10) % 11;
                if (dv == 10) dv = 0;
                if (dv != Integer.parseInt(str.substring(10, 11), 10)) return false;
            }
            if (tipo.equals(TipoDocumento.APOLICE_SEGURO) && str.length() > 50) return false;
            if (tipo.equals(TipoDocumento.ANTECEDENTES_PENAIS) && str.length() > 50) return false;
            if (tipo.equals(TipoDocumento.CURSO_EQUIDADE_GENERO) && str.length() > 50) return false;
            if (tipo.equals(TipoDocumento.ANTT) && str.length() < 9) return false;
            if (tipo.equals(TipoDocumento.PIS)) {
                boolean pisValido;
                // The length test uses the untrimmed string while digits come from the trimmed
                // copy; a non-digit or too-short trimmed value is caught below and returns false.
                if (str.length() < 11) {
                    pisValido = false;
                } else {
                    int[] pesos = new int[]{3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
                    String pis = str.trim();
                    int soma = 0;
                    try {
                        for (int i = 0; i < 10; i++) soma += Integer.parseInt(pis.substring(i, i + 1)) * pesos[i];
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        return false;
                    }
                    int resto = soma % 11;
                    // Remainder below 2 gives 0, otherwise 11 minus remainder, always one digit,
                    // compared with endsWith against the last character. For first ten digits
                    // 1234567890 the sum is 231, remainder 0, so the value must end in 0.
                    pisValido = pis.endsWith(Integer.toString(resto < 2 ? 0 : 11 - resto));
                }
                if (!pisValido) return false;
            }
            if (tipo.equals(TipoDocumento.BENEFICIO_INSS) && str.length() < 10) return false;

            if (tipo.equals(TipoDocumento.CNPJ)) {
                // Dots, dashes and slashes are stripped so masked and bare CNPJ forms are both
                // accepted; parseLong then rejects empty input and characters such as letters or
                // spaces.
                str = str.replace(".", "").replace("-", "").replace("/", "");
                boolean cnpjValido = true;
                try { Long.parseLong(str); } catch (NumberFormatException e) { return false; }
                if (str.equals("00000000000000") || str.equals("11111111111111") || str.equals("22222222222222") || str.equals("33333333333333") || str.equals("44444444444444") || str.equals("55555555555555") || str.equals("66666666666666") || str.equals("77777777777777") || str.equals("88888888888888") || str.equals("99999999999999") || (str.length() != 14)) cnpjValido = false;
                if (cnpjValido) {
                    // Mod-11 check digits of the CNPJ, weights cycling 2..9
                    char dig13, dig14;
                    try {
                        int sm = 0, peso = 2, num, r;
                        // Check digits are taken right to left with weights cycling 2 to 9;
                        // remainder 0 or 1 gives '0', else 11 − r. For 11222333000181 the first
                        // sum is 102 (remainder 3, digit 8) and the second, over 13 digits, is 120
                        // (remainder 10, digit 1).
                        for (int i = 11; i >= 0; i--) { num = str.charAt(i) - '0'; sm += num * peso; peso++; if (peso == 10) peso = 2; }
                        r = sm % 11; dig13 = ((r == 0) || (r == 1)) ? '0' : (char) ((11 - r) + 48);
                        sm = 0; peso = 2;
                        for (int i = 12; i >= 0; i--) { num = str.charAt(i) - '0'; sm += num * peso; peso++; if (peso == 10) peso = 2; }
                        r = sm % 11; dig14 = ((r == 0) || (r == 1)) ? '0' : (char) ((11 - r) + 48);
                        if (dig13 != str.charAt(12) || dig14 != str.charAt(13)) { cnpjValido = false; }
                    } catch (InputMismatchException erro) { return false; }
                }
                if (!cnpjValido) return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the resolver yields no descriptor; an IOException from opening the URI or
     * creating the renderer propagates to the caller.
     */
    public static Bitmap renderPdfFirstPage(ContentResolver resolver, Uri pdfUri) throws IOException {
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(pdfUri, "r");
        if (pfd == null) return null;
        PdfRenderer renderer;
        try {
            renderer = new PdfRenderer(pfd);
        } catch (IOException | RuntimeException e) {
            pfd.close();
            throw e;
        }
        try {
            PdfRenderer.Page page = renderer.openPage(0);
            try {
                Bitmap bmp = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // Pre-filled white so page areas the renderer leaves unpainted are not transparent
                // in the ARGB_8888 result.
                bmp.eraseColor(Color.WHITE);
                page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bmp;
            } finally {
                // The nested finally blocks close the page before the renderer, on success and on
                // failure alike.
                page.close();
            }
        } finally {
            renderer.close();
        }
    }
}
