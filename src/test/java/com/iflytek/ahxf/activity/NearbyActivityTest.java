/*
 * Checks the nearby-offices map screen against a shadowed place search and a shadowed GPS
 * location. start() hands the search its places, sets a fix at a fixed origin, builds the activity
 * and idles the main looper so location and search callbacks run before any assertion. Each place
 * sits a given distance due north of the origin, so distances are exact. The helpers read list
 * rows, the detail panel and map markers back as text or ids.
 */
package com.iflytek.ahxf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.iflytek.ahxf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {
    private NearbyActivity a;
    private BaiduMap map;

    @Test
    public void fixSearchListMarkersDetailRouteAndRelocate() {
        List<PoiInfo> ps = new ArrayList<>(Arrays.asList(poi("南开区信访办", 1534), poi("和平区信访办", 850),
                poi("超市", 100), poi("天津市信访局", 3000)));
        for (int i = 0; i < 8; i++) ps.add(poi("信访代办点" + i, 5000 + i * 1000));
        start(ps);
        // Twelve places go in; the expected total is ten.
        assertEquals("附近共找到10处信访机构", text(R.id.nearby_total));
        // Rows come in distance order: the 850 m office is first and the 100 m supermarket gets no
        // row. A row reads number, name, distance and address; 850 m shows as 850.0米, while 1534 m
        // shows as 1.5公里 in the detail.
        assertEquals("1和平区信访办850.0米和平区信访办路", row(0));
        assertEquals("3天津市信访办工作处", row(2).substring(0, 10));
        LatLng p = markers().get(3).getPosition();
        assertEquals("39.125687,117.218869", p.latitude + "," + p.longitude);

        // Position 1 is the second row, the 1534 m office.
        list().performItemClick(null, 1, 1);
        assertEquals("南开区信访办1.5公里  南开区信访办路", detail());
        // Back closes the detail; the look button must then bring the list back.
        a.onBackPressed();
        View look = a.findViewById(R.id.look);
        assertEquals(View.VISIBLE, look.getVisibility());
        look.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_list).getVisibility());

        // Marker 1 belongs to the first row's place, so the detail shows the 850 m office.
        map.performMarkerClick(markers().get(1));
        assertEquals("和平区信访办850.0米  和平区信访办路", detail());
        a.findViewById(R.id.nearby_detail_go).performClick();
        NearbyNavigationActivity n = Robolectric.buildActivity(NearbyNavigationActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        Intent view = shadowOf(n).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The origin is the fix from start(); the destination latitude is recomputed with
        // lat(850).
        assertEquals("baidumap://map/direction?origin=39.1,117.2&destination=name:和平区信访办|latlng:"
                + lat(850) + ",117.2&mode=walking", view.getDataString());
        assertTrue(n.isFinishing());

        // With no last known location, relocating keeps the earlier results: the second row is
        // still the 1534 m office.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        a.findViewById(R.id.location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list().performItemClick(null, 1, 1);
        assertEquals("南开区信访办1.5公里  南开区信访办路", detail());
        // A fix 21 km south must give the no-result toast and an empty list.
        fix(-21000);
        a.findViewById(R.id.location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void nonPointPlacesDroppedAndRowsMarkersDetailAligned() {
        PoiInfo bus = poi("信访路公交站", 1200);
        // A bus station must get no row or marker.
        bus.type = PoiInfo.POITYPE.BUS_STATION;
        List<PoiInfo> kept = Arrays.asList(poi("河西区信访办", 900), poi("河东区信访办", 1600), poi("河北区信访办", 2500));
        start(Arrays.asList(kept.get(0), bus, kept.get(1), kept.get(2)));
        List<Marker> ms = markers();
        // Place i is expected at marker i + 1 and row i.
        assertEquals(4, ms.size());
        for (int i = 0; i < 3; i++) {
            String name = kept.get(i).name;
            Marker m = ms.get(i + 1);
            assertEquals((i + 1) + name, row(i).substring(0, 7));
            // Row i uses icon marker_icon_0(i+1); selecting it adds a fifth marker with the _big
            // icon.
            assertEquals(icon(i, ""), m.getIcon().getResourceId());
            assertEquals(kept.get(i).location, m.getPosition());
            list().performItemClick(null, i, i);
            assertEquals(name, text(R.id.nearby_item_name));
            map.performMarkerClick(m);
            assertEquals(name, text(R.id.nearby_item_name));
            assertEquals(icon(i, "_big"), markers().get(4).getIcon().getResourceId());
        }
    }

    @Test
    public void leavingBeforeTheFirstFixStopsLocating() {
        fix(0);
        // The activity is destroyed before the looper runs any location callback; after idling,
        // the map must still have no overlays.
        NearbyActivity n = Robolectric.buildActivity(NearbyActivity.class).create().destroy().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((MapView) n.findViewById(R.id.mapView)).getMap().getOverlays().size());
    }

    private void start(List<PoiInfo> places) {
        PoiSearch.setPlaces(places);
        fix(0);
        a = Robolectric.buildActivity(NearbyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class)).setup().get();
        map = ((MapView) a.findViewById(R.id.mapView)).getMap();
        // Lets the posted location and search callbacks run before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fix(double north) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat(north));
        l.setLongitude(117.2);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static PoiInfo poi(String name, double north) {
        PoiInfo p = new PoiInfo();
        p.name = name;
        p.address = name + "路";
        p.location = new LatLng(lat(north), 117.2);
        return p;
    }

    private static double lat(double north) {
        // Turns meters north into degrees on a sphere of radius 6378137 m. For example, 850 m
        // gives 850 / 6378137 ≈ 1.333e-4 rad ≈ 0.007636°, so the latitude is about 39.107636.
        return 39.1 + Math.toDegrees(north / 6378137.0);
    }

    private ListView list() {
        return a.findViewById(R.id.listView);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String row(int i) {
        // Builds the row view straight from the adapter and joins its four text fields, so one
        // string checks number, name, distance and address.
        View v = list().getAdapter().getView(i, null, list());
        String s = "";
        for (int id : new int[] {R.id.item_nearby_num, R.id.item_nearby_name, R.id.item_nearby_distance, R.id.item_nearby_address})
            s += ((TextView) v.findViewById(id)).getText();
        return s;
    }

    private String detail() {
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_detail).getVisibility());
        // Fails first if the detail panel is hidden.
        return text(R.id.nearby_item_name) + text(R.id.tv_address);
    }

    private int icon(int i, String big) {
        // Looks the drawable up by name: i = 0 gives marker_icon_01, or marker_icon_01_big with
        // the suffix; 0 is returned if no such drawable exists.
        return a.getResources().getIdentifier("marker_icon_0" + (i + 1) + big, "drawable", a.getPackageName());
    }

    private List<Marker> markers() {
        List<Marker> ms = new ArrayList<>();
        // Keeps only Marker overlays, in the map's overlay order.
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) ms.add((Marker) o);
        return ms;
    }
}
