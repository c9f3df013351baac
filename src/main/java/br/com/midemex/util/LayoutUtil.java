/*
 * Maps integer codes to drawable resource ids: one method picks a status LED image, the other a
 * menu icon. Both are plain lookups with a fallback for codes not listed.
 */
package br.com.midemex.util;

import br.com.midemex.R;

public class LayoutUtil {
    public static int getImgStatus(int statusSistema){
        // Default for any status code not matched below, so 0 or 15 both yield ic_led_cinza.
        int idDrawableImg = R.drawable.ic_led_cinza;

        switch (statusSistema){
            case 11:
                idDrawableImg = R.drawable.ic_led_verde;
                break;
            case 12:
                idDrawableImg = R.drawable.ic_led_vermelho;
                break;
            case 13:
                idDrawableImg = R.drawable.ic_led_laranja;
                break;
            case 14:
                idDrawableImg = R.drawable.ic_led_azul;
                break;
            case 165:
                idDrawableImg = R.drawable.ic_led_roxo;
                break;
            case 166:
                idDrawableImg = R.drawable.ic_led_azul_escuro;
                break;
            // Codes 40 and 48 reuse the drawables of 13 and 12, so two codes can show the same
            // LED.
            case 40:
                idDrawableImg = R.drawable.ic_led_laranja;
                break;
            case 48:
                idDrawableImg = R.drawable.ic_led_vermelho;
                break;
            case 276:
                idDrawableImg = R.drawable.ic_led_verde_roxo;
                break;
        }

        return idDrawableImg;
    }

    /**
     * Each case returns directly. Grouped labels such as 290/291 and 217/218 share one icon, and
     * any unlisted code, e.g. 300, falls through to ic_msg.
     */
    public static int getMenuImgByMenu(int codMenu){
        switch (codMenu){
            case 214: return R.drawable.ic_altera_status;

            case 215: return R.drawable.ic_chegada;
            case 232: return R.drawable.connect_icon;
            case 235: return R.drawable.close_icon;

            case 290:
            case 291: return R.drawable.ic_iniciar_jornada;
            case 217:
            case 218: return R.drawable.ic_busy;
            case 219: return R.drawable.flag_end;


            case 239: return R.drawable.ic_consulta_pa;
            case 223: return R.drawable.ic_envia_mensagem;
            case 222: return R.drawable.ic_pendentes;
            case 221: return R.drawable.ic_anota_pa;

            case 226: return R.drawable.ic_mensagem;
            default: return R.drawable.ic_msg;
        }
    }
}
