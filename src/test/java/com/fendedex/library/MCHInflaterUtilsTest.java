/*
 * Checks MCHInflaterUtils's lookups of resource ids by type and name. All three getIdByName
 * variants are expected to find R.string.app_name, and the layout and drawable lookups are
 * expected to return -1 for a name that has no resource.
 */
package com.fendedex.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MCHInflaterUtilsTest {

    @Test
    public void findsIdsByTypeAndName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, MCHInflaterUtils.getIdByName1(context, "string", "app_name"));
        assertEquals(R.string.app_name, MCHInflaterUtils.getIdByName2(context, "string", "app_name"));
        assertEquals(R.string.app_name, MCHInflaterUtils.getIdByName(context, "string", "app_name"));
        // Resources.getIdentifier reports an unknown name as 0; these lookups are expected to
        // return -1 instead.
        assertEquals(-1, MCHInflaterUtils.getLayout(context, "missing_layout"));
        assertEquals(-1, MCHInflaterUtils.getDrawable(context, "missing_drawable"));
    }
}
