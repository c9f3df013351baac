package br.com.midemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimedValueCacheTest {

    /** A CALL_ACTION sender stores the XML under a fresh dataId; the receiver reads it by that id. */
    @Test
    public void mensagemLidaPeloDataId() {
        String dataId = UUID.randomUUID().toString();
        String outro = UUID.randomUUID().toString();
        TimedValueCache.getInstance().store(new TimedValue(dataId, "<msg><st>69</st><c>msgToast</c><c>ok</c></msg>"));
        TimedValueCache.INSTANCE.store(new TimedValue(outro, "<msg><st>186</st></msg>"));

        assertEquals("<msg><st>69</st><c>msgToast</c><c>ok</c></msg>", TimedValueCache.INSTANCE.entries.get(dataId).value);
        assertNull(TimedValueCache.INSTANCE.entries.get(UUID.randomUUID().toString()));
    }
}
