/*
 * Checks Response.parse on a sample envelope. code and msg sit at the top level, and success
 * depends on the code value. modelFrom and listFrom read dotted paths: missing paths give 0, false
 * or null from modelFrom, and an empty list that accepts adds from listFrom. Car has a Bitmap
 * field to show that list mapping skips Android types.
 */
package com.lanvitor.android.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseTest {

    static class Car {
        String id;
        int price;
        Bitmap picture;
    }

    private final Response response = Response.parse("{\"code\":100000,\"msg\":\"ok\",\"data\":{"
            + "\"islogin\":true,\"page\":{\"totalNumber\":\"12\",\"items\":[{\"id\":\"c1\",\"price\":5}]}}}");

    @Test
    public void envelopeGivesCodeMsgAndSuccess() {
        assertTrue(response.isSuccess());
        // code is a JSON number here, yet getCode returns the string 100000. The quoted 100003 on
        // the next line parses but is not success.
        assertEquals("100000", response.getCode());
        assertEquals("ok", response.msg);
        assertFalse(Response.parse("{\"code\":\"100003\",\"msg\":\"x\"}").isSuccess());
    }

    @Test
    public void modelFromReadsThePathAndGivesZeroFalseOrNullWhenMissing() {
        // totalNumber is the string "12" in the JSON and becomes int 12; the boolean islogin read
        // as String gives "true".
        assertEquals(12, (int) response.modelFrom(int.class, "data.page.totalNumber"));
        assertEquals("true", response.modelFrom(String.class, "data.islogin"));
        assertEquals(0, (int) response.modelFrom(int.class, "data.cars.totalNumber"));
        assertFalse(response.modelFrom(boolean.class, "data.none"));
        assertNull(response.modelFrom(Car.class, "data.userVO"));
    }

    @Test
    public void listFromMapsItemsSkippingAndroidFieldsAndIsEmptyAndMutableWhenMissing() {
        List<Car> cars = response.listFrom(Car.class, "data.page.items");
        assertEquals("c1", cars.get(0).id);
        assertEquals(5, cars.get(0).price);

        List<Car> none = response.listFrom(Car.class, "data.cars.Items");
        none.add(new Car());
        assertEquals(1, none.size());
    }
}
