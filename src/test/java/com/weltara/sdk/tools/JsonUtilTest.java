/*
 * Checks JsonUtil both ways: nested JSON becomes plain Maps and Lists with numbers and booleans
 * kept as they are, and a String map becomes JSON text whose values are URL-encoded, as in "a b&c"
 * to "a+b%26c".
 */
package com.weltara.sdk.tools;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void nestedJsonBecomesMapsAndLists() throws Exception {
        Map<String, Object> map = JsonUtil.jsonToHashMap(new JSONObject("{\"a\":1,\"b\":{\"c\":[\"x\",{\"d\":true}]}}"));
        assertEquals(1, map.get("a"));
        List<?> c = (List<?>) ((Map<?, ?>) map.get("b")).get("c");
        assertEquals("x", c.get(0));
        assertEquals(true, ((Map<?, ?>) c.get(1)).get("d"));

        // Nested arrays turn into nested lists, so the comparison with Arrays.asList goes element
        // by element.
        assertEquals(Arrays.asList(1, Arrays.asList(2, 3)), JsonUtil.jsonToList(new JSONArray("[1,[2,3]]")));
    }

    @Test
    public void mapToJsonEncodesValues() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "a b&c");
        assertEquals("a+b%26c", new JSONObject(JsonUtil.MapToJson(map)).getString("k"));

        // An empty map and a null map both yield an empty string rather than "{}".
        assertEquals("", JsonUtil.MapToJson(new HashMap<String, String>()));
        assertEquals("", JsonUtil.MapToJson(null));
    }
}
