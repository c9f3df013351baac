package br.com.midemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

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

    @Test
    public void compactMessageExpandsToTheTagsOfAMsg() {
        String[] values = "99*24*12*2024-01-01 10:00*1*ola*tudo".split("\\*");
        String[] tags = XmlUtils.getTagNames();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < values.length; i++)
            body.append("<" + tags[i] + ">" + values[i] + "</" + tags[i] + ">");
        Element msg = XmlUtils.parseXml("<msg>" + body + "</msg>");

        assertEquals("99", XmlTagUtils.getElementText(msg, "ref", 0, ""));
        assertEquals("24", XmlTagUtils.getElementText(msg, "st", 0, ""));
        assertEquals("12", XmlTagUtils.getElementText(msg, "cf", 0, ""));
        assertEquals("tudo", XmlTagUtils.getElementText(msg, "c", 1, ""));
        assertNull(XmlUtils.parseXml("<msg><st>24</msg>"));
    }
}
