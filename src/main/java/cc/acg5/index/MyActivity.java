package cc.acg5.index;

import android.app.Activity;

/**
 * 带底部菜单等页面的基类
 */
public class MyActivity extends Activity {
}
