/*
 * Base for creating Typeface objects: subclasses build them from a font request or a candidate
 * array. This class loads resources and streams by copying their bytes into a temp cache file and
 * creating the typeface from that file, and it picks the candidate closest to a requested style.
 */
package app.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import app.fontresources.FontRequest;
import app.fonts.FontCandidate;
import app.selection.FontFamilySelectionAlgorithm;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TypefaceProvider {

    public TypefaceProvider() {
        new ConcurrentHashMap<>();
    }

    public abstract Typeface createFromFontInfo(Context context, FontRequest fontRequest, Resources resources, int style);

    public abstract Typeface createFromFontFamilies(Context context, FontCandidate[] candidates, int style);

    /**
     * The temp file is deleted on every exit; runtime failures such as an unreadable font become
     * null, while Errors are rethrown after cleanup. Null also means no temp file could be made or
     * the copy failed.
     */
    public Typeface createFromResource(Context context, Resources resources, int resId, String path, int style) {
        File tempFontFile = TypefaceFileUtils.createTempFontFile(context);
        if (tempFontFile == null) return null;
        try {
            if (TypefaceFileUtils.copyResourceToFile(tempFontFile, resources, resId)) {
                Typeface typeface = Typeface.createFromFile(tempFontFile.getPath());
                tempFontFile.delete();
                return typeface;
            }
            tempFontFile.delete();
            return null;
        } catch (RuntimeException ignored) {
            tempFontFile.delete();
            return null;
        } catch (Throwable error) {
            tempFontFile.delete();
            throw error;
        }
    }

    /**
     * Same flow as createFromResource, but the stream comes from the caller and is not closed
     * here.
     */
    public Typeface createFromStream(Context context, InputStream inputStream) {
        File tempFontFile = TypefaceFileUtils.createTempFontFile(context);
        if (tempFontFile == null) return null;
        try {
            if (TypefaceFileUtils.copyStreamToFile(tempFontFile, inputStream)) {
                Typeface typeface = Typeface.createFromFile(tempFontFile.getPath());
                tempFontFile.delete();
                return typeface;
            }
            tempFontFile.delete();
            return null;
        } catch (RuntimeException ignored) {
            tempFontFile.delete();
            return null;
        } catch (Throwable error) {
            tempFontFile.delete();
            throw error;
        }
    }

    public FontCandidate findBestMatch(FontCandidate[] candidates, int style) {
        new FontFamilySelectionAlgorithm(18);
        // Bold requests weight 700, otherwise 400
        int weight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        int bestScore = Integer.MAX_VALUE;
        FontCandidate best = null;
        for (FontCandidate candidate : candidates) {
            // Weight distance counts double, plus 1 for an italic mismatch, so weight dominates:
            // for style 3 an upright 700 scores 1 while an italic 600 scores 200. Ties keep the
            // earlier candidate, and an empty array returns null.
            int score = (Math.abs(candidate.weight - weight) * 2) + (candidate.italic != italic ? 1 : 0);
            if (best == null || bestScore > score) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }
}
