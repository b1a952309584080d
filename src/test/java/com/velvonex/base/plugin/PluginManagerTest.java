/*
 * Tests PluginManager by reaching its static maps mPluginBeans and mPluginLists and its
 * pluginManager instance through reflection. reset empties them before and after each test, so a
 * test can seed a bean by hand, load plugins and inspect what was created. RecordingPlugin keeps
 * the UserInfo it is handed, to show that the manager forwards onLoginResponse. The second test
 * checks which class names invokeGetInstance turns into a plugin.
 */
package com.velvonex.base.plugin;

import android.content.Context;

import com.google.gson.Gson;
import com.velvonex.base.bean.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    public static class RecordingPlugin extends Plugin {
        UserInfo loggedIn;

        @Override
        public void onLoginResponse(Context context, UserInfo userInfo) {
            loggedIn = userInfo;
        }
    }

    /**
     * Parses JSON shaped like the plugin config, a plugin array of plugin_name and class_name
     * entries, into beans.
     */
    private static List<PluginBeanList.PluginBean> beans(String json) {
        return new Gson().fromJson(json, PluginBeanList.class).getPlugin();
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> staticMap(String name) throws Exception {
        Field field = PluginManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<String, T>) field.get(null);
    }

    /** The manifest's Application has made the manager already; each test makes its own. */
    @Before
    @After
    public void reset() throws Exception {
        staticMap("mPluginBeans").clear();
        staticMap("mPluginLists").clear();
        Field instance = PluginManager.class.getDeclaredField("pluginManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void configuredPluginIsCreatedOnceAndReceivesEvents() throws Exception {
        PluginManager manager = PluginManager.init(context);
        assertSame(manager, PluginManager.getInstance());
        // The shipped config lists no plugin; one named the same way is added beside it.
        assertEquals(0, staticMap("mPluginBeans").size());
        PluginBeanList.PluginBean bean = beans("{\"plugin\":[{\"plugin_name\":\"rec\",\"class_name\":\""
                + RecordingPlugin.class.getName() + "\"}]}").get(0);
        PluginManagerTest.<PluginBeanList.PluginBean>staticMap("mPluginBeans").put(bean.getPluginName(), bean);

        // Loading twice still leaves one entry keyed by plugin_name, and the plugin holds the very
        // bean it was made from.
        manager.loadAllPlugins();
        manager.loadAllPlugins();
        Map<String, Plugin> loaded = staticMap("mPluginLists");
        assertEquals(1, loaded.size());
        RecordingPlugin plugin = (RecordingPlugin) loaded.get("rec");
        assertSame(bean, plugin.mPluginBean);

        UserInfo userInfo = new UserInfo();
        manager.onLoginResponse(context, userInfo);
        assertSame(userInfo, plugin.loggedIn);
    }

    @Test
    public void unusableClassNamesGiveNoPlugin() {
        // A missing class_name, a class that does not exist and a class that is not a Plugin each
        // give null. Plugin itself gives an instance even with no plugin_name.
        for (PluginBeanList.PluginBean bean : beans("{\"plugin\":[{\"plugin_name\":\"a\"},"
                + "{\"plugin_name\":\"b\",\"class_name\":\"no.such.Plugin\"},"
                + "{\"plugin_name\":\"c\",\"class_name\":\"java.lang.String\"}]}")) {
            assertNull(bean.getPluginName(), bean.invokeGetInstance());
        }
        assertNotNull(beans("{\"plugin\":[{\"class_name\":\"" + Plugin.class.getName() + "\"}]}").get(0).invokeGetInstance());
    }
}
