/*
 * Checks document numbers and configures document input fields, branching on whether the system
 * locale text contains "es". isValid is the entry point: in "es" locales it only enforces minimum
 * lengths, elsewhere it calls the checksum routines isCPF, isRenavam, isPIS and isCnpj or applies
 * length bounds. getConfiguracaoInput joins getInputType and getMask, which run the same locale
 * test. The PDF routine stands apart and manages its own descriptor, renderer and page.
 */
package br.com.midemex.util;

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

public class DocumentoUtils {

    /**
     * Needs exactly eleven plain digits; the masked form getMask gives for CPF is fourteen
     * characters and fails the length test. Each repeated-digit string would pass the checksum, so
     * all ten are refused first. A null argument throws at the first equals.
     */
    public static boolean isCPF(String CPF) {
        if (CPF.equals("00000000000") || CPF.equals("11111111111")
                || CPF.equals("22222222222") || CPF.equals("33333333333")
                || CPF.equals("44444444444") || CPF.equals("55555555555")
                || CPF.equals("66666666666") || CPF.equals("77777777777")
                || CPF.equals("88888888888") || CPF.equals("99999999999")
                || (CPF.length() != 11)) {
            return (false);
        }
        char dig10, dig11;
        int sm, i, r, num, peso;
        try {
            sm = 0;
            peso = 10;
            for (i=0; i<9; i++) {
                num = CPF.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso - 1;
            }
            // Example: a first sum of 295 leaves 295 % 11 = 9, so r = 2 and the tenth character
            // must be '2'; remainders 0 and 1 make r 11 or 10, both mapping to '0'.
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11)) {
                dig10 = '0';
            } else {
                dig10 = (char)(r + 48);
            }
            sm = 0;
            peso = 11;
            // The second pass weights the input's own tenth character, not the computed dig10,
            // with weights 11 down to 2.
            for (i=0; i<10; i++) {
                num = CPF.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso - 1;
            }
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11)) {
                dig11 = '0';
            } else {
                dig11 = (char)(r + 48);
            }
            return (dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10));
        } catch (InputMismatchException erro) {
            return (false);
        }
    }

    /**
     * Accepts masked input: dots, hyphens and slashes are removed, so the pt mask reduces to
     * fourteen digits, and parseLong then rejects empty text or letters.
     */
    public static boolean isCnpj(String cnpj) {
        cnpj = cnpj.replace(".", "");
        cnpj = cnpj.replace("-", "");
        cnpj = cnpj.replace("/", "");
        try {
            Long.parseLong(cnpj);
        } catch (NumberFormatException e) {
            return false;
        }
        if (cnpj.equals("00000000000000") ||
                cnpj.equals("11111111111111") ||
                cnpj.equals("22222222222222") ||
                cnpj.equals("33333333333333") ||
                cnpj.equals("44444444444444") ||
                cnpj.equals("55555555555555") ||
                cnpj.equals("66666666666666") ||
                cnpj.equals("77777777777777") ||
                cnpj.equals("88888888888888") ||
                cnpj.equals("99999999999999") ||
                (cnpj.length() != 14)) {
            return false;
        }

        char dig13, dig14;
        int sm, i, r, num, peso;

        try {
            sm = 0;
            peso = 2;
            // Weights start at 2 on the twelfth digit and wrap from 9 back to 2, giving
            // 5,4,3,2,9,8,7,6,5,4,3,2 from left to right.
            for (i = 11; i >= 0; i--) {
                num = cnpj.charAt(i) - 48;
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10) {
                    peso = 2;
                }
            }
            // Example: a remainder of 4 gives (11 - 4) + 48, the character '7'; remainders 0 and 1
            // give '0'.
            r = sm % 11;
            if ((r == 0) || (r == 1)) {
                dig13 ='0';
            } else {
                dig13 = (char) ((11-r) + 48);
            }
            sm = 0;
            peso = 2;
            // The second pass takes thirteen characters, including the input's thirteenth, so the
            // weights become 6,5,4,3,2,9,8,7,6,5,4,3,2.
            for (i=12; i>=0; i--) {
                num = cnpj.charAt(i)- 48;
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10) {
                    peso = 2;
                }
            }
            r = sm % 11;
            if ((r == 0) || (r == 1)) {
                dig14 ='0';
            } else {
                dig14 = (char)((11 - r) + 48);
            }
            return (dig13 == cnpj.charAt(12)) && (dig14 == cnpj.charAt(13));
        } catch (InputMismatchException erro) {
            return false;
        }
    }

    /**
     * The digit count is taken after stripping non-digits, but the sums and the final comparison
     * read raw positions, so the check only lines up for eleven plain digits.
     */
    public static boolean isCNH(String cnh) {
        if (cnh.length() == 0) {
            return false;
        }
        char primeiroDigito = cnh.charAt(0);

        // The format call yields eleven zeros, and replacing each with the first character gives
        // eleven copies of it, so an input such as eleven 7s is refused.
        if (cnh.replaceAll("\\D+","").length() != 11 || String.format("%011d", 0).replace('0', primeiroDigito).equals(cnh)) {
            return false;
        }

        long soma = 0, dsc = 0;
        for (int i = 0, num, peso = 9; i < 9; i++, peso--) {
            num = cnh.charAt(i) - '0';
            soma += num * peso;
        }
        // Example: a first sum of 130 leaves 130 % 11 = 9 as the tenth digit; a remainder of 10
        // becomes 0 and sets dsc to 2, which is then subtracted from the eleventh.
        long dig10 = soma % 11;
        if (dig10 >= 10) {
            dig10 = 0;
            dsc = 2;
        }
        soma = 0;
        for (int i = 0, num, peso = 1; i < 9; i++, peso++) {
            num = cnh.charAt(i) - '0';
            soma += num * peso;
        }
        long resto = soma % 11;
        long dig11 = (resto < 10) ? resto - dsc : 0;
        String str = String.valueOf(dig10);
        str += String.valueOf(dig11);
        return str.equals(cnh.substring(cnh.length()-2));
    }

    /**
     * A trimmed value shorter than ten characters makes substring throw, and a dot from a mask
     * fails parseInt; both are caught and return false.
     */
    public static boolean isPIS(String pis) {
        final int[] peso = {3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        if (pis.length() < 11){
            return false;
        }
        pis = pis.trim();
        int total = 0;
        try {
            for (int i = 0; i < 10; i++) {
                String intAsString = (pis.substring(i, i + 1));
                total += (Integer.parseInt(intAsString) * peso[i]);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return false;
        }
        // Example: a total of 134 leaves 134 % 11 = 2, so the check digit is 9; remainders 0 and 1
        // give 0. The digit is one character, so endsWith compares only the last one.
        int resto = total % 11;

        int const_resto = 0;
        if (resto >= 2) {
            const_resto = 11 - resto;
        }
        return pis.endsWith(Integer.toString(const_resto));
    }

    /**
     * Only the first eleven characters count and all must be digits. The weighted sum of the first
     * ten is multiplied by 10 and taken mod 11, with 10 becoming 0; a total of 50 gives 500 % 11 =
     * 5, which must equal the eleventh digit.
     */
    public static boolean isRenavam(String Renavam) {
        if ((Renavam.trim().isEmpty()) || (Renavam.length() < 11) || !Renavam.substring(0, 11).matches("\\d+")) {
            return false;
        } else {

            int[] peso = {3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
            int total = 0;

            for(int i=0; i < 10; i++){

                int intAsString = Integer.parseInt(Renavam.substring(i,i+1));
                total += (intAsString * peso[i]);

            }
            total = total * 10;
            int resto = total % 11;
            resto = (resto == 10) ? 0 : resto;
            int constante = Integer.parseInt(Renavam.substring(10,11),10);
            return (resto == constante);
        }
    }

    /**
     * The locale comes from Resources.getSystem(), the device setting, not the app's resources.
     * Each if tests a different type, so a type meets only its own rule, and a type named in
     * neither branch, such as EXAME_TOXICOLOGICO, passes.
     */
    public static boolean isValid(TipoDocumento tipoDocumento, String documento) {
        if (Resources.getSystem().getConfiguration().locale.toString().contains("es")) {
            // The 18-character minimum for CPF equals the 4+6+6+2 positions of its "es" mask, so a
            // fully filled mask passes.
            if (tipoDocumento.equals(TipoDocumento.RG) && documento.length() < 13) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.CPF) && documento.length() < 18) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.CNH) && documento.length() < 4) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.RENAVAM) && documento.length() < 7) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.APOLICE_SEGURO) && documento.length() < 15) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.ANTECEDENTES_PENAIS) && documento.length() < 4) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.CURSO_EQUIDADE_GENERO) && documento.length() < 10) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.CNPJ) && documento.length() < 10) {
                return false;
            }
        } else {
            if (tipoDocumento.equals(TipoDocumento.RG) && (documento.length() < 4 || documento.length() > 14)) {
                return false;
            }
            // isCPF needs the unmasked digits, while isCnpj strips separators itself; CNH is only
            // length-checked here.
            if (tipoDocumento.equals(TipoDocumento.CPF) && !DocumentoUtils.isCPF(documento)) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.CNH) && documento.length() < 11) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.RENAVAM) && !DocumentoUtils.isRenavam(documento)) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.APOLICE_SEGURO) && documento.length() > 50) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.ANTECEDENTES_PENAIS) && documento.length() > 50) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.CURSO_EQUIDADE_GENERO) && documento.length() > 50) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.ANTT) && documento.length() < 9) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.PIS) && !DocumentoUtils.isPIS(documento)) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.BENEFICIO_INSS) && documento.length() < 10) {
                return false;
            }
            if (tipoDocumento.equals(TipoDocumento.CNPJ) && !DocumentoUtils.isCnpj(documento)) {
                return false;
            }
        }
        return true;
    }

    public static ConfiguracaoInput getConfiguracaoInput(TipoDocumento tipoDocumento) {
        return new ConfiguracaoInput(
                getInputType(tipoDocumento),
                getMask(tipoDocumento)
        );
    }

    /**
     * In "es" locales CPF stays text, matching its mask there, which has letter positions.
     */
    private static int getInputType(TipoDocumento tipoDocumento) {
        if (Resources.getSystem().getConfiguration().locale.toString().contains("es")) {
            if (tipoDocumento.equals(TipoDocumento.RG) ||
                    tipoDocumento.equals(TipoDocumento.RENAVAM) ||
                    tipoDocumento.equals(TipoDocumento.CURSO_EQUIDADE_GENERO)) {
                return InputType.TYPE_CLASS_NUMBER;
            }
        } else {
            if (tipoDocumento.equals(TipoDocumento.CPF) ||
                    tipoDocumento.equals(TipoDocumento.CNH) ||
                    tipoDocumento.equals(TipoDocumento.RENAVAM) ||
                    tipoDocumento.equals(TipoDocumento.ANTT) ||
                    tipoDocumento.equals(TipoDocumento.PIS) ||
                    tipoDocumento.equals(TipoDocumento.BENEFICIO_INSS) ||
                    tipoDocumento.equals(TipoDocumento.CNPJ)) {
                return InputType.TYPE_CLASS_NUMBER;
            }
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Returns "" when nothing matches, as for EXAME_TOXICOLOGICO. CNPJ alone is tested against
     * "pt", so a locale containing neither "pt" nor "es" gets the PIS and CPF masks but none for
     * CNPJ.
     */
    private static String getMask(TipoDocumento tipoDocumento) {
        String locale = Resources.getSystem().getConfiguration().locale.toString();
        if (tipoDocumento.equals(TipoDocumento.RG)) {
            if (locale.contains("es")) {
                return "[0000000000000]";
            } else {
                return "[______________]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.CPF)) {
            if (locale.contains("es")) {
                return "[AAAA000000AAAAAA00]";
            } else {
                return "[000].[000].[000]-[00]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.CNPJ)) {
            if (locale.contains("pt")) {
                return "[00].[000].[000]/[0000]-[00]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.CNH)) {
            if (locale.contains("es")) {
                return "[____________]";
            } else {
                return "[000000000000]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.RENAVAM)) {
            if (locale.contains("es")) {
                return "[0000000]";
            } else {
                return "[00000000000]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.APOLICE_SEGURO)) {
            if (locale.contains("es")) {
                return "[_______________]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.ANTECEDENTES_PENAIS)) {
            if (locale.contains("es")) {
                return "[____________________]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.CURSO_EQUIDADE_GENERO)) {
            if (locale.contains("es")) {
                return "[0000000000]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.EXAME_TOXICOLOGICO)) {
            // sem máscara
        } else if (tipoDocumento.equals(TipoDocumento.ANTT)) {
            if (!locale.contains("es")) {
                return "[000000000]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.PIS)) {
            if (!locale.contains("es")) {
                return "[000].[00000].[00]-[0]";
            }
        } else if (tipoDocumento.equals(TipoDocumento.BENEFICIO_INSS)) {
            if (!locale.contains("es")) {
                return "[000].[000].[000]-[0]";
            }
        }
        return "";
    }

    /**
     * Renders only page 0, one pixel per point of page size: a 595 by 842 page becomes an
     * ARGB_8888 bitmap of about 2 MB. Returns null when no descriptor is given; other failures
     * propagate.
     */
    public static Bitmap uriDocumentoToBitmap(ContentResolver contentResolver, Uri uri) throws IOException, SecurityException {
        ParcelFileDescriptor fileDescriptor = contentResolver.openFileDescriptor(uri, "r");
        if (fileDescriptor == null) {
            return null;
        }
        PdfRenderer pdfRenderer;
        try {
            // A built renderer closes the descriptor itself when closed, so only a failed
            // construction closes it here before rethrowing.
            pdfRenderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException e) {
            fileDescriptor.close();
            throw e;
        }
        try {
            PdfRenderer.Page page = pdfRenderer.openPage(0);
            try {
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // A new bitmap starts transparent, so filling it white gives the page an opaque
                // background.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            } finally {
                page.close();
            }
        } finally {
            pdfRenderer.close();
        }
    }
}
