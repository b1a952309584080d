/*
 * Reads project_config.json from assets into a ProjectBean once, when the singleton is first
 * created; loadProject then builds the configured Project and runs its one-time setup. init must
 * be called before getInstance, which otherwise returns null.
 */
package com.velvonex.core.parse.project;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.base.utils.Log;
import com.velvonex.core.utils.FileUtils;

public class ProjectManager {
    private static final String PROJECT_CONFIG = "project_config.json";

    private static ProjectManager projectManager;
    private ProjectBean mProjectBean; // 项目配置对象
    private Project mProject;

    /**
     * Parsing runs in the constructor, so later init calls with another context do not read the
     * config again.
     */
    private ProjectManager(Context context) {
        parse(context);
    }

    public static ProjectManager init(Context context) {
        if (projectManager == null) {
            projectManager = new ProjectManager(context);
        }
        return projectManager;
    }

    public static ProjectManager getInstance() {
        return projectManager;
    }

    private void parse(Context context) {
        StringBuilder projectContent = FileUtils.readAssetsFile(context, PROJECT_CONFIG);
        String strProjectContent = String.valueOf(projectContent);
        if (!TextUtils.isEmpty(strProjectContent)) {
            try {
                mProjectBean = new Gson().fromJson(strProjectContent, ProjectBean.class);
            } catch (Exception e) {
                Log.e(PROJECT_CONFIG + " parse exception.");
            }
        } else {
            Log.e(PROJECT_CONFIG + " parse is blank.");
        }
    }

    public void loadProject() {
        // A blank or unknown class name, or a failed construction, comes out of invokeGetInstance
        // here as a VelvonexRuntimeException.
        mProject = mProjectBean.invokeGetInstance();
        if (mProject != null) {
            mProject.initProject();
        }
    }

    public Project getProject(){
        return mProject;
    }
}
