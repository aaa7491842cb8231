/*
 * Exercises readConfigInfo against a live config server and a cached file. A successful online
 * read sets ConstantConfigure.configBean and writes net_verconfigfile into the context's config
 * directory. When the online answer is unusable or the server is unreachable, the cached file in
 * the same directory supplies the server list; with neither, the read fails with -1. Each test
 * resets the static configBean, since it is shared by the whole process.
 */
package com.rz.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rz.gms.bean.LoginParams;
import com.rz.gms.connect.config.ConfigerReader;
import com.rz.gms.connect.config.ConstantConfigure;

import java.io.File;

import org.junit.Test;

public class ConfigerReaderTest extends StandInTest {

    /**
     * Runs one read with user "u1" and yields "ok" or the error code through call.
     */
    private Object read(GMSSdkContext context, String appId, String url) throws Exception {
        return call(callback -> new ConfigerReader().readConfigInfo(context,
                new LoginParams(appId, "u1", "t", 1), url, callback));
    }

    @Test
    public void loadsServerListOnlineAndCachesIt() throws Exception {
        GMSSdkContext context = context();
        // Cleared first so the assertion below sees only this read's result.
        ConstantConfigure.configBean = null;
        assertEquals("ok", read(context, "app1", configUrl()));
        assertEquals("http://127.0.0.1:" + socketPort, ConstantConfigure.configBean.data.tavernServers.get(0));
        assertTrue(new File(context.getConfigDir() + "net_verconfigfile").exists());
    }

    @Test
    public void fallsBackToCachedFileOnInvalidBodyOrNoServer() throws Exception {
        GMSSdkContext context = context();
        // This first read writes the cache file that the next two reads fall back on.
        read(context, "app1", configUrl());
        ConstantConfigure.configBean = null;
        // A different app id, which the test name calls an invalid body, still yields the cached
        // server list.
        assertEquals("ok", read(context, "", configUrl()));
        assertEquals("http://127.0.0.1:" + socketPort, ConstantConfigure.configBean.data.tavernServers.get(0));
        ConstantConfigure.configBean = null;
        // A port from freePort, where the test expects no server to answer.
        assertEquals("ok", read(context, "app1", "http://127.0.0.1:" + freePort()));
        assertEquals("http://127.0.0.1:" + socketPort, ConstantConfigure.configBean.data.tavernServers.get(0));
    }

    @Test
    public void failsWithMinusOneWithoutServerOrCachedFile() throws Exception {
        ConstantConfigure.configBean = null;
        // Nothing answers, and this context is expected to have no cache file, so the read fails
        // and leaves the config unset.
        assertEquals(-1, read(context(), "app1", "http://127.0.0.1:" + freePort()));
        assertNull(ConstantConfigure.configBean);
    }
}
