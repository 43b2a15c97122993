/*
 * Holds one game role's details and reports them to the server. Setters and the createRole, logIn
 * and upLoad shortcuts return this, so calls can be chained before submitting(activity).
 * Submitting serializes the six annotated fields with Gson, copies the role details into
 * GamePartDelegate and posts them to /role. On a reply it fires an analytics event chosen by the
 * state code.
 */
package net.selvobex.lk.vena.charts;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.example.game.network.callback.FuelError;
import com.example.game.network.callback.ResultJavaHandlerImp;
import com.example.game.network.fuel_helper.FuelHelper;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid;
import net.selvobex.lk.vena.funds.data_config.AuthInfo;
import net.selvobex.lk.vena.funds.data_config.AuthUser;
import net.selvobex.lk.vena.hook.LKAccording;

public class UpLoadPartBean {

  private static final String TAG = "UpLoadPartBean";

  //创建角色
  public static final String createRole = "1";

  //登录
  public static final String login = "2";

  //升级
  public static final String upLoad = "3";

  /**
   * 角色名称
   */
  @SerializedName("name")
  private String name = "";

  /**
   * 服务器ID
   */
  @SerializedName("server")
  private String server = "";

  /**
   * 当前等级
   */
  @SerializedName("level")
  private String level = "";


  /**
   * 角色ID
   */
  @SerializedName("gid")
  private String gid = "";

  /**
   * 区服id
   */
  @SerializedName("area")
  private String area = "";

  /**
   * 状态：1创建，2登录，3升级
   */
  @SerializedName("state")
  private String state = "";


  /**
   * Yields "" rather than null when no user is logged in or the user has no id.
   */
  private String userId() {
    AuthUser logInUser = AuthInfo.getLogInUser();
    String userId = logInUser == null ? "" : logInUser.getUserid();
    return userId == null ? "" : userId;
  }

  /**
   * Yields "" when no user is logged in; otherwise returns the token exactly as AuthUser gives it.
   */
  private String userToken() {
    AuthUser logInUser = AuthInfo.getLogInUser();
    return logInUser == null ? "" : logInUser.getToken();
  }

  /**
   * Sets state to "1", which makes a successful submit fire createRoleEvent.
   */
  public UpLoadPartBean createRole() {
    this.state = createRole;
    return this;
  }

  public UpLoadPartBean logIn() {
    this.state = login;
    return this;
  }

  public UpLoadPartBean upLoad() {
    this.state = upLoad;
    return this;
  }

  public String getLevel() {
    return level == null ? "" : level;
  }

  /**
   * Unlike the other getters, this returns the field as is, without a null-to-"" fallback.
   */
  public String getName() {
    return name;
  }

  public String getGid() {
    return gid == null ? "" : gid;
  }

  public String getArea() {
    return area == null ? "" : area;
  }

  public String getState() {
    return state == null ? "" : state;
  }

  public String getServer() {
    return server == null ? "" : server;
  }

  public void submitting(Activity activity) {
    // A logged-out user is sent to login, and this call uploads nothing.
    if (LKAccording.userEvent().isLogOut()) {
      LKAccording.userEvent().onLogin(activity, null);
      return;
    }

    // Round-tripping through JSON turns the annotated fields into a string map keyed by their
    // serialized names. Gson skips the static constants, and a field set to null is left out of
    // the map.
    final String json = GsonUtils.toJson(this);
    Map<String, String> mapTem = GsonUtils.fromJson(json, Map.class);

    GamePartDelegate.getInstance().roleInfoGid(gid);
    GamePartDelegate.getInstance().roleInfoRoleName(name);
    GamePartDelegate.getInstance().roleInfoLevel(level);
    GamePartDelegate.getInstance().roleInfoServer(server);

    FuelHelper.getInstance().post("/role")
        .addParams(mapTem)
        .asyncJsonString(null, true, new ResultJavaHandlerImp<String>() {

          @Override
          public void failure(FuelError e) {
            super.failure(e);
            Log.d(TAG, "onError: " + e.getMsg());
          }

          @Override
          public void onResultRaw(String result) {
            super.onResultRaw(result);
            Log.d(TAG, "onResultRaw: ");
            try {
              // "1" fires createRoleEvent, and "2" or "3" fire roleEvent with the level. An empty
              // or non-numeric state throws NumberFormatException, which is caught, so no event
              // fires.
              if (Integer.parseInt(state) == 1) {
                AnalyticsEventAid.getInstance().createRoleEvent();
              } else {
                AnalyticsEventAid.getInstance().roleEvent(level);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        });
  }

  public UpLoadPartBean setLevel(String level) {
    this.level = level;
    return this;
  }

  public UpLoadPartBean setGid(String gid) {
    this.gid = gid;
    return this;
  }


  public UpLoadPartBean setArea(String area) {
    this.area = area;
    return this;
  }


  public UpLoadPartBean setState(String state) {
    this.state = state;
    return this;
  }

  public UpLoadPartBean setServer(String server) {
    this.server = server;
    return this;
  }

  public UpLoadPartBean setName(String name) {
    this.name = name;
    return this;
  }


}
