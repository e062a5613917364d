/*
 * Runs the account page: it loads the signed-in user's profile from the server with the stored uid
 * and token, shows name, coins, VIP status and avatar, and tracks sign-in in LOGIN_STATE. Click
 * handlers, wired in SetClickEvent or bound from the layout (userTurn, storgePosition,
 * UpdateLogoMenu, return_Activity), open other screens, flip the Wi-Fi setting, change the
 * password, choose the download storage and check for updates. Network work ends on the UI thread,
 * either in an AsyncTask's onPostExecute or through a Message to UIHandler, and each of these
 * hides the login_state overlay. The avatar change runs camera or gallery, then crop, then save
 * and upload, linked by request codes in onActivityResult. Setting refresh_user before leaving
 * makes onResume load the profile again on return.
 */
package cc.acg5.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalin.bean.UserInfo;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.db.FileDAOImpl;
import com.eltalin.utils.MyApplication;
import com.eltalin.utils.PicassoRoundTransform;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends MyActivity
{
    /**
     * Activity context kept in a field so the anonymous listeners, callbacks and inner AsyncTasks
     * can all use the same reference.
     */
    private Context context = this;
    private LinearLayout login_title_layout, login_state, modify_pass_layout, logo_modify_layout;
    private ImageView user_img, user_wifi_btn, user_storge_arrow, user_storge_romimg, user_storge_sdimg;
    private LinearLayout user_storge_list;
    private RelativeLayout user_storge_sd;
    private UserInfo userInfo;
    private TextView user_name, loging_txt, user_vip, user_cion, user_viptime, user_exit, user_storge_romtxt, user_storge_sdtxt;
    private EditText modify_pass;
    private Button modify_pass_submit;
    /**
     * refresh_user starts at 1, so the first onResume loads the profile. LOGIN_STATE becomes 1
     * only when the profile request returns code 0, and 0 on logout or on any other code.
     */
    private int uid, refresh_user = 1, LOGIN_STATE = 0;
    private String token, hostname = MyApplication.getHostName();
    /**
     * Holds the most recently started update check task.
     */
    private VerAsyncTask verAsyncTask;
    /**
     * Expansion flag for the storage panel: 0 means collapsed and 1 means expanded. Each tap on
     * the storage row flips it.
     */
    private int storge_show = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        initUI();
        SetClickEvent();
    }

    @Override
    protected void onPause()
    {
        // Zero animations are set before super.onPause, so leaving this screen has no transition,
        // matching the zero transitions used when this screen starts other activities.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Fetches again only on the first resume or after login, profile edit or payment set the
        // flag. It is cleared right away, so returning from the pay list or buy list does not send
        // another request.
        if (refresh_user == 1)
        {
            getUserInfo(0);
            refresh_user = 0;
        }
    }

    /**
     * 初始化
     */
    public void initUI()
    {
        ((ImageView) findViewById(R.id.menu_user)).setImageResource(R.drawable.at_user_ok);

        login_title_layout = (LinearLayout) findViewById(R.id.login_title_layout);
        login_state = (LinearLayout) findViewById(R.id.login_state);
        user_exit = (TextView) findViewById(R.id.user_exit);

        user_img = (ImageView) findViewById(R.id.user_img);
        user_vip = (TextView) findViewById(R.id.user_vip);
        user_viptime = (TextView) findViewById(R.id.user_viptime);
        user_cion = (TextView) findViewById(R.id.user_cion);
        user_name = (TextView) findViewById(R.id.user_name);

        modify_pass = (EditText) findViewById(R.id.modify_pass);
        modify_pass_submit = (Button) findViewById(R.id.modify_pass_submit);
        modify_pass_layout = (LinearLayout) findViewById(R.id.modify_pass_layout);
        loging_txt = (TextView) findViewById(R.id.loging_txt);

        user_wifi_btn = (ImageView) findViewById(R.id.user_wifi_btn);
        // Only the "on" image is set here. Any other stored value keeps the image the layout
        // supplies.
        if (CommonHelper.getSpInt(context, "user_wifi") == 1)
        {
            user_wifi_btn.setImageResource(R.drawable.switch_on);
        }

        user_storge_arrow = (ImageView) findViewById(R.id.user_storge_arrow);//下拉箭头
        user_storge_list = (LinearLayout) findViewById(R.id.user_storge_list);
        user_storge_romimg = (ImageView) findViewById(R.id.user_storge_romimg);
        user_storge_romtxt = (TextView) findViewById(R.id.user_storge_romtxt);
        user_storge_sdimg = (ImageView) findViewById(R.id.user_storge_sdimg);
        user_storge_sdtxt = (TextView) findViewById(R.id.user_storge_sdtxt);
        user_storge_sd = (RelativeLayout) findViewById(R.id.user_storge_sd);

        logo_modify_layout = (LinearLayout) findViewById(R.id.logo_modify_layout);
    }

    /**
     * 设置所有的点击事件
     */
    public void SetClickEvent()
    {

        // Calls getUserInfo with sign 1. A logged-out user is sent to the login screen, and a
        // logged-in user gets no action at all.
        login_title_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getUserInfo(1);
            }
        });

        user_exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logout is local only. The stored uid and token are reset and the widgets return
                // to the logged-out look, with no request sent to the server.
                CommonHelper.setSpInt(context, "uid", 0);
                CommonHelper.setSpString(context, "user_token", "");
                user_img.setImageResource(R.drawable.user_no);
                user_vip.setText("--");
                user_cion.setText("--");
                user_name.setText("登录");
                Toast toast = Toast.makeText(context, "已注销", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                LOGIN_STATE = 0;
                user_exit.setVisibility(View.GONE);
            }
        });

        // A tap that lands on the password layout itself, and not on a child view that handles the
        // click, closes the dialog.
        modify_pass_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                modify_pass_layout.setVisibility(View.GONE);
            }
        });

        modify_pass_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String pass = modify_pass.getText().toString();
                // Only an exactly empty field is rejected. Spaces count as a password and are
                // sent.
                if (!"".equals(pass))
                {
                    // Builds a new client on each submit. The form carries the stored uid, the
                    // stored token and the new password.
                    OkHttpClient client = new OkHttpClient();//创建OkHttpClient对象
                    FormBody body = new FormBody.Builder()
                            .add("uid", CommonHelper.getSpInt(context, "uid") + "")
                            .add("token", CommonHelper.getSpString(context, "user_token"))
                            .add("pass", pass)
                            .build(); //创建FormBody对象
                    // The overlay stays visible until UIHandler gets the what 0 message from
                    // either callback below.
                    loging_txt.setText("密码修改中...");
                    login_state.setVisibility(View.VISIBLE);
                    Request request = new Request.Builder().post(body).url(MyApplication.Url_User_pass).build();
                    Call call = client.newCall(request);//创建Call对象
                    // enqueue runs the request off the main thread, and both callbacks run on an
                    // OkHttp worker. For that reason they never touch views and only post what 0
                    // messages, with the text to show under "sign".
                    call.enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, IOException e)
                        {
                            Message msg = new Message();
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("sign", "网络链接异常");
                            msg.setData(bundle);
                            UIHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException
                        {
                            Message msg = new Message();
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            try
                            {
                                // The body can be read only once, so it is parsed straight into a
                                // JSONObject.
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                bundle.putString("sign", jsonObject.getString("msg"));
                                // On code 0 the reply carries a fresh token, which replaces the
                                // stored one so later requests authenticate with it. With any
                                // other code the stored token stays.
                                if (jsonObject.getInt("code") == 0)
                                {
                                    CommonHelper.setSpString(context, "user_token", jsonObject.getString("token"));
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                // Overwrites any "msg" text stored before the parse failed, so the
                                // toast shows the generic error instead.
                                bundle.putString("sign", "网络链接错误");
                            }
                            msg.setData(bundle);
                            UIHandler.sendMessage(msg);
                        }
                    });
                } else
                {
                    Toast toast = Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        user_wifi_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips the stored user_wifi value between 0 and 1 and keeps the switch image in
                // step with it.
                if (CommonHelper.getSpInt(context, "user_wifi") == 1)
                {
                    user_wifi_btn.setImageResource(R.drawable.switch_off);
                    CommonHelper.setSpInt(context, "user_wifi", 0);
                } else
                {
                    user_wifi_btn.setImageResource(R.drawable.switch_on);
                    CommonHelper.setSpInt(context, "user_wifi", 1);
                }
            }
        });

        // Opens the avatar menu without a login check. The upload itself sends whatever uid and
        // token are stored.
        user_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logo_modify_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(int sign)
    {
        // Reads uid and token fresh on each call, so a login or logout done in another screen is
        // picked up.
        uid = CommonHelper.getSpInt(context, "uid");
        token = CommonHelper.getSpString(context, "user_token");
        // sign is 0 from onResume and 1 from the title tap. Logged out with sign 1 goes to login
        // and sets refresh_user so the return reloads. Any call with sign 0 fetches the profile.
        // Logged in with sign 1 does nothing.
        if (LOGIN_STATE == 0 && sign == 1)
        {
            refresh_user = 1;
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (LOGIN_STATE == 0 || sign == 0)
        {
            login_state.setVisibility(View.VISIBLE);
            // uid and token go as query parameters. The overlay shown above is hidden in
            // onPostExecute.
            new userInfoAsyncTask().execute(MyApplication.Url_User_info + "?uid=" + uid + "&token=" + token);
        }
    }

    public void return_Activity(View view)
    {
        int id = view.getId();
        // The user tab is this screen, so its click is ignored and any other menu id goes to the
        // shared handler.
        if (id != R.id.menu_user_layout)
        {
            CommonHelper.menuClick(context, id);
        }
    }

    public void userTurn(View view)
    {
        int viewid = view.getId();
        // Update checks and the storage panel work while logged out. Every other button here needs
        // LOGIN_STATE 1.
        if (LOGIN_STATE == 0 && viewid != R.id.user_update && viewid != R.id.user_storge)
        {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        } else
        {
            switch (viewid)
            {
                case R.id.user_pass:
                    modify_pass_layout.setVisibility(View.VISIBLE);
                    break;
                case R.id.user_modify:
                    // Set before leaving so the edited profile is fetched again in onResume.
                    refresh_user = 1;
                    Intent intent = new Intent(context, UserModifyActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    break;
                case R.id.user_pay:
                    refresh_user = 1;
                    Intent intent1 = new Intent(context, UserPayActivity.class);
                    Bundle bundle = new Bundle();
                    // The value 2 is passed to the pay screen under "payType", and that screen
                    // interprets it.
                    bundle.putInt("payType", 2);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                    overridePendingTransition(0, 0);
                    break;
                case R.id.user_paylist:
                    Intent intent2 = new Intent(context, UserPayListActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(0, 0);
                    break;
                case R.id.user_buylist:
                    Intent intent3 = new Intent(context, UserBuyActivity.class);
                    startActivity(intent3);
                    overridePendingTransition(0, 0);
                    break;
                case R.id.user_update:
                    login_state.setVisibility(View.VISIBLE);
                    loging_txt.setText("更新检查中，请稍后...");
                    // execute returns the task itself, so the cast keeps a reference to the
                    // running check.
                    verAsyncTask = (VerAsyncTask) new VerAsyncTask().execute(MyApplication.versionUrl);
                    break;
                case R.id.user_storge:
                    String sdavail, sdtotal, romavail, romtotal;
                    // The two flags pick the SD card or internal storage, then total or available
                    // space. The results are put into "剩余 X GB / 总量 Y GB" labels.
                    sdavail = CommonHelper.readSDCard(context, true, false);
                    sdtotal = CommonHelper.readSDCard(context, true, true);
                    romavail = CommonHelper.readSDCard(context, false, false);
                    romtotal = CommonHelper.readSDCard(context, false, true);
                    // Figures are read again on every tap, whether the panel is opening or
                    // closing.
                    user_storge_romtxt.setText("剩余" + romavail + "GB / 总量" + romtotal + "GB");
                    user_storge_sdtxt.setText("剩余" + sdavail + "GB / 总量" + sdtotal + "GB");
                    if (storge_show == 0)
                    {
                        storge_show = 1;
                        user_storge_list.setVisibility(View.VISIBLE);
                        user_storge_arrow.setImageResource(R.drawable.arrow_down);
                    } else
                    {
                        storge_show = 0;
                        user_storge_list.setVisibility(View.GONE);
                        user_storge_arrow.setImageResource(R.drawable.arrow_right);
                    }
                    // Without an SD card, internal storage is shown as selected and the SD row is
                    // hidden, whatever download_storge holds. The stored setting itself is not
                    // changed here.
                    if (CommonHelper.isSdExists(context))
                    {
                        if (CommonHelper.getSpInt(context, "download_storge") == 0)
                        {
                            user_storge_romimg.setImageResource(R.drawable.radio_checked);
                            user_storge_sdimg.setImageResource(R.drawable.radio);
                        } else
                        {
                            user_storge_sdimg.setImageResource(R.drawable.radio_checked);
                            user_storge_romimg.setImageResource(R.drawable.radio);
                        }
                    } else
                    {
                        user_storge_romimg.setImageResource(R.drawable.radio_checked);
                        user_storge_sdimg.setImageResource(R.drawable.radio);
                        user_storge_sd.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * 离线存储位置
     */
    public void storgePosition(View view)
    {
        FileDAOImpl mFileDAO = FileDAOImpl.getInstance();
        // Choosing a location is refused while FileDAOImpl reports an unfinished download, so the
        // path cannot change under a running task.
        if (mFileDAO.isNoFinished())
        {
            Toast.makeText(context, "您有下载任务，不能更改离线位置！", Toast.LENGTH_SHORT).show();
        } else
        {
            switch (view.getId())
            {
                case R.id.user_storge_rom:
                    user_storge_romimg.setImageResource(R.drawable.radio_checked);
                    user_storge_sdimg.setImageResource(R.drawable.radio);
                    // Internal storage is stored as 0 and the SD card as 1, the same values read
                    // when the storage panel opens.
                    CommonHelper.setSpInt(context, "download_storge", 0);
                    break;
                case R.id.user_storge_sd:
                    user_storge_sdimg.setImageResource(R.drawable.radio_checked);
                    user_storge_romimg.setImageResource(R.drawable.radio);
                    CommonHelper.setSpInt(context, "download_storge", 1);
                    break;
            }
            // The global download path is rebuilt from the current setting after any accepted
            // click, so later downloads use the new location.
            MyApplication.Download_Path = CommonHelper.getDownPwd(context, 0);
        }
    }

    /**
     * what 0 ends a password change by closing the dialog, clearing the field and showing the
     * reply text under "sign" as a toast. what 1 carries
     * the avatar upload reply as a JSON string under "sign".
     */
    private Handler UIHandler = new Handler()
    {
        // Runs on the main thread, because the Handler was made without a Looper during field
        // setup on the UI thread, which is why background callbacks post here.
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            if (msg.what == 0)
            {
                // Clears the password field and resets the overlay text to the login message, so
                // the next use of the overlay starts clean.
                login_state.setVisibility(View.GONE);
                modify_pass_layout.setVisibility(View.GONE);
                modify_pass.setText("");
                Toast.makeText(context, bundle.getString("sign"), Toast.LENGTH_LONG).show();
                loging_txt.setText("正在登录中...");
            }
            // UI界面的更新等相关操作
            if (msg.what == 1)
            {
                String reString = bundle.getString("sign");
                try
                {
                    JSONObject jsonObject = new JSONObject(reString);
                    // With code 0, "msg" is optional and shown only when present, and a non-empty
                    // "pic" replaces the avatar with the uploaded image. Any other code always
                    // shows "msg".
                    if (jsonObject.getInt("code") == 0)
                    {
                        if (!jsonObject.isNull("msg"))
                        {
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                        if (!jsonObject.isNull("pic") && !"".equals(jsonObject.getString("pic")))
                        {
                            // Loaded at 120 by 120 with a round transform, the same as the profile
                            // load. A failed load shows user_no.
                            Picasso.with(context).load(jsonObject.getString("pic"))
                                    .resize(120, 120).error(R.drawable.user_no)
                                    .transform(new PicassoRoundTransform())
                                    .into(user_img);
                        }
                    } else
                    {
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Runs after both a parsed reply and a parse failure, so the overlay never stays
                // up after an upload result.
                login_state.setVisibility(View.GONE);
                modify_pass.setText("");
                loging_txt.setText("正在登录中...");
            }
        }
    };

    /**
     * Downloads version JSON in the background, then on the UI thread stores "ver" and "upurl" in
     * MyApplication before calling judgeUpdate. The stored values must be set first, because
     * judgeUpdate is called right after them.
     */
    class VerAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return new GetJsonFromNet().getJosnData(params[0]);
        }

        protected void onPostExecute(String temp)
        {
            super.onPostExecute(temp);
            try
            {
                JSONObject jsonObject = new JSONObject(temp);
                MyApplication.version = jsonObject.getString("ver");
                MyApplication.versionUpUrl = jsonObject.getString("upurl");
                CommonHelper.judgeUpdate(context, 1);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Hidden even when parsing failed, so a bad reply still dismisses the "checking for
            // update" overlay.
            login_state.setVisibility(View.GONE);
            loging_txt.setText("正在登录中...");
        }
    }

    // 获取用户信息
    class userInfoAsyncTask extends AsyncTask<String, Void, UserInfo>
    {
        /**
         * The network fetch and the conversion to a UserInfo bean both happen off the UI thread,
         * and only the bean reaches onPostExecute.
         */
        @Override
        protected UserInfo doInBackground(String... params)
        {
            String temp = new GetJsonFromNet().getJosnData(params[0]);
            return VodJsonToBean.UserInfoToBean(temp);
        }

        protected void onPostExecute(UserInfo user)
        {
            super.onPostExecute(user);
            userInfo = user;
            login_state.setVisibility(View.GONE);
            // code 0 means the token was accepted. Any other code shows the logged-out look and
            // sets LOGIN_STATE to 0, so userTurn blocks member actions.
            if (userInfo.code == 0)
            {
                LOGIN_STATE = 1;
                // The nickname is shown when it is not empty, otherwise the account name.
                user_name.setText("".equals(userInfo.nichen) ? userInfo.name : userInfo.nichen);
                MyApplication.userInfo = user;
                user_cion.setText(userInfo.cion + "");
                String vipStr;
                // Only the string "0" counts as an ordinary member. Any other value takes the VIP
                // branch, which parses viptime.
                if ("0".equals(userInfo.vip))
                {
                    vipStr = "普通会员";
                    user_vip.setTextColor(Color.parseColor("#999999"));
                    user_viptime.setVisibility(View.GONE);
                    CommonHelper.setSpInt(context, "user_vip", 0);
                } else
                {
                    vipStr = "VIP会员";
                    CommonHelper.setSpInt(context, "user_vip", 1);
                    // viptime is read as seconds and scaled to milliseconds for timeToDate. For
                    // example, "100" becomes 100000.
                    long viptime_l = Long.parseLong(userInfo.viptime) * 1000;
                    user_viptime.setText(CommonHelper.timeToDate(viptime_l));
                    user_viptime.setVisibility(View.VISIBLE);
                    user_vip.setTextColor(Color.parseColor("#ff6600"));
                }
                // viptime, coins and account name are also written to preferences, next to the
                // user_vip flag set above.
                CommonHelper.setSpString(context, "user_viptime", userInfo.viptime);
                CommonHelper.setSpString(context, "user_cion", userInfo.cion);
                CommonHelper.setSpString(context, "user_name", userInfo.name);

                user_vip.setText(vipStr);
                String s = "".equals(userInfo.pic) ? "http://" : userInfo.pic;
                Picasso.with(context).load(s)
                        .resize(120, 120).placeholder(R.drawable.user_no)
                        .error(R.drawable.user_no)
                        .transform(new PicassoRoundTransform())
                        .into(user_img);

                if ("1".equals(userInfo.vip))
                {
                    user_vip.setTextColor(Color.parseColor("#ff6600"));
                }
                user_exit.setVisibility(View.VISIBLE);
            } else
            {
                // Only the view and LOGIN_STATE are reset. The stored uid and token stay as they
                // were.
                LOGIN_STATE = 0;
                user_img.setImageResource(R.drawable.user_no);
                user_vip.setText("--");
                user_cion.setText("--");
                user_name.setText("登录");
                user_exit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set by camera() when storage is mounted, and read in onActivityResult to crop the captured
     * photo.
     */
    private File tempFile;
    /* 头像名称 */
    private static final String PHOTO_FILE_NAME = "eltalin_logo.jpg";
    /**
     * Request codes that let onActivityResult tell the camera, gallery and crop results apart.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * 头像修改菜单
     */
    public void UpdateLogoMenu(View view)
    {
        // logo_btn1 opens the camera and logo_btn2 opens the gallery. Any other view bound here,
        // such as a cancel area, closes the menu.
        switch (view.getId())
        {
            case R.id.logo_btn1:
                camera();
                break;
            case R.id.logo_btn2:
                gallery();
                break;
            default:
                logo_modify_layout.setVisibility(View.GONE);
                break;
        }
    }

    public void gallery()
    {
        // Lets the user pick any image. The Uri that comes back is sent to crop in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    public void camera()
    {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is attached only when external storage is mounted. Otherwise the camera
        // app decides what it returns, and onActivityResult shows the no-storage toast instead of
        // cropping.
        if (hasSdcard())
        {
            tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    private void crop(Uri uri)
    {
        // Requests a square 250 by 250 JPEG crop with return-data set, so the cropped bitmap comes
        // back in the "data" extra, which onActivityResult reads, and not as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);//关闭人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private boolean hasSdcard()
    {
        // True only in the MEDIA_MOUNTED state. Read-only and other states count as no card.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 保存并上传头像
    public void uplodeImage(Bitmap bitmap) throws IOException
    {
        // The bitmap is written at JPEG quality 100 to the same file name the camera uses,
        // replacing any earlier capture, and that file is what gets uploaded.
        File mFile = null;
        try
        {
            mFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
            FileOutputStream out = new FileOutputStream(mFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }

        // Stops the upload with a toast when the save produced no file.
        if (!mFile.exists())
        {
            Toast.makeText(context, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", CommonHelper.getSpInt(context, "uid") + "");
        params.put("token", CommonHelper.getSpString(context, "user_token"));
        login_state.setVisibility(View.VISIBLE);
        loging_txt.setText("图像上传中...");
        // Sends a multipart POST with the image under the "file" field and the stored uid and
        // token as form fields. Both callbacks post a what 1 message, which UIHandler handles.
        OkHttpUtils.post()
                .url(MyApplication.Url_User_logomdf)
                .addFile("file", PHOTO_FILE_NAME, mFile)
                .params(params)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("sign", "网络不佳，上传失败");
                        msg.setData(bundle);
                        UIHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("sign", response);
                        msg.setData(bundle);
                        UIHandler.sendMessage(msg);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Gallery results are cropped whenever data is present, whatever resultCode says. A
        // cancelled pick that returns no data does nothing.
        if (requestCode == PHOTO_REQUEST_GALLERY)
        {
            if (data != null)
            {
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK)
        {
            // The crop reads the file the camera wrote, so it only runs when a photo was taken and
            // external storage is mounted.
            if (hasSdcard())
            {
                crop(Uri.fromFile(tempFile));
            } else
            {
                Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT)
        {
            // The avatar menu closes on any crop result. Only a returned bitmap goes on to be
            // saved and uploaded.
            logo_modify_layout.setVisibility(View.GONE);
            if (data != null && data.getParcelableExtra("data") != null)
            {
                Bitmap bitmap = data.getParcelableExtra("data");
                try
                {
                    uplodeImage(bitmap);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Called after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
