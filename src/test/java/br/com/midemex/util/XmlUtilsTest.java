package br.com.midemex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {

    @Test
    public void numbersTypedAsTextReadZeroWhenBad() {
        assertEquals(12, Utils.IntegerTryParse(" 12 "));
        assertEquals(0, Utils.IntegerTryParse("12a"));
        assertEquals(0, Utils.IntegerTryParse(null));
        assertEquals(12.5f, Utils.FloatTryParse("12,5"), 0f);
        assertEquals(0f, Utils.FloatTryParse(""), 0f);
    }
}
