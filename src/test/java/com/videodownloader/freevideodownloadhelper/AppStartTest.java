package com.videodownloader.freevideodownloadhelper;

import static org.junit.Assert.assertSame;

import com.briteria.common.core.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getContext());
    }
}
