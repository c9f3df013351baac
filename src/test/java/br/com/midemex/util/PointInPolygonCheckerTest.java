package br.com.midemex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.overlay.PolygonBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PointInPolygonCheckerTest {

    /** A branch area (TbPAPerimetro "lat,lng;..." vertices) as the service builds it. */
    @Test
    public void pontoDentroEForaDoPoligonoDaArea() {
        PolygonBuilder builder = PointInPolygonChecker.createEmptyShape();
        for (String vertice : "-23.60,-46.70;-23.50,-46.70;-23.60,-46.60".split(";")) {
            String[] xy = vertice.split(",");
            builder.addVertex(new GeoPoint(Float.valueOf(xy[0]), Float.valueOf(xy[1])));
        }
        PointInPolygonChecker area = builder.build();

        assertTrue(area.contains(new GeoPoint(-23.58, -46.68)));
        // inside the bounding box, but beyond the triangle's long edge
        assertFalse(area.contains(new GeoPoint(-23.52, -46.62)));
        assertFalse(area.contains(new GeoPoint(-22.90, -43.20)));
    }
}
