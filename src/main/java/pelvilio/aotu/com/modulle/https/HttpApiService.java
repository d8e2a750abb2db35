/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to one request, and
 * Retrofit generates the implementation that the request helper calls. Relative paths such as
 * bannerRequest are resolved against the Retrofit instance's base URL, while methods whose
 * annotation holds a full URL ignore that base. Most endpoints are GETs whose @QueryMap turns
 * every map entry into a query parameter, and Retrofit rejects a null key or value in that map.
 * Responses arrive wrapped in Data, typed where callers read a list or map body and raw elsewhere.
 */
package pelvilio.aotu.com.modulle.https;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

import pelvilio.aotu.com.modulle.entity.Data;

public interface HttpApiService {
    // 使用 @Streaming注解动态下载
    @Streaming
    @GET("https://homes.example/Public/Uploads/app/anzhuo.apk")
    Call<ResponseBody> download();


    /**
     * 用户登录
     */
    @GET("userLogin.html")
    Call<Data> login(@QueryMap Map<String, Object> parameter);

    /**
     * 发送验证码
     */
    @GET("sendCode")
    Call<Data> sendCode(@QueryMap Map<String, Object> parameter);


    /**
     * 扩展页
     */
    @GET("appRequest")
    Call<Data> appRequest(@QueryMap Map<String, Object> parameter);


    /**
     * 启动页
     */
    @GET("startPage")
    Call<Data> startPage(@QueryMap Map<String, Object> parameter);


    /**
     * 地区列表
     */
    @GET("regionList")
    Call<Data<Map<String, Object>>> regionList(@QueryMap Map<String, Object> parameter);


    /**
     * 地区详情
     */
    @GET("regionDetail")
    Call<Data<Map<String, Object>>> regionDetail(@QueryMap Map<String, Object> parameter);

    /**
     * 获取商圈
     */
    @GET("businessList")
    Call<Data<Map<String, Object>>> businessList(@QueryMap Map<String, Object> parameter);

    /**
     * 通过商圈ID获取条件
     */
    @GET("screenConditions")
    Call<Data<Map<String, Object>>> screenConditions(@QueryMap Map<String, Object> parameter);


    /**
     * 获取价格区间
     */
    @GET("rentInterval")
    Call<Data<Map<String, Object>>> rentInterval(@QueryMap Map<String, Object> parameter);


    /**
     * 条件筛选
     */
    @FormUrlEncoded
    @POST("ConditionalScreen")
    Call<Data> ConditionalScreen(
            @Field("userId") int userId, //用户id
            @Field("sectionId") String sectionId, //区域id
            @Field("businessId") String businessId, //商圈id
            @Field("leaseType") String leaseType, //租赁方式（1：合租、2：整租）
            @Field("rent[]") List<String> rent, //租金  数组
            @Field("directionIds[]") List<String> directionIds, //朝向数组
            @Field("areaIds[]") List<String> areaIds, //面积数组
            @Field("specialIds[]") List<String> specialIds, //特色服务数组
            @Field("heatTypeIds[]") List<String> heatTypeIds, //取暖方式数组
            @Field("hasElevator") String hasElevator, //必须是否要有电梯
            @Field("sortType") String sortType, //排序 （1：升序、2:降序）
            @Field("page") int page, //页码
            @Field("keyword") String keyword, //关键字 搜索
            @Field("regionId") String regionId //片区id
    );

    /**
     * 最热关键词
     */
    @GET("hotWords")
    Call<Data<Map<String, Object>>> hotWords(@QueryMap Map<String, Object> parameter);


    /**
     * 搜索历史
     */
    @GET("searchHistory")
    Call<Data<List<Map<String, Object>>>> searchHistory(@QueryMap Map<String, Object> parameter);


    /**
     * 删除历史搜索记录
     */
    @GET("deleteHistorySearch")
    Call<Data> deleteHistorySearch(@QueryMap Map<String, Object> parameter);

    /**
     * 房源详情接口
     */
    @GET("houseDetail")
    Call<Data<Map<String, Object>>> houseDetail(@QueryMap Map<String, Object> parameter);


    /**
     * Banner广告接口
     */
    @GET("bannerRequest")
    Call<Data<List<Map<String, Object>>>> bannerRequest(@QueryMap Map<String, Object> parameter);

    /**
     * 优质房源
     */
    @GET("highQualityHousingSource")
    Call<Data<List<Map<String, Object>>>> highQualityHousingSource(@QueryMap Map<String, Object> parameter);


    /**
     * 用户协议
     */
    @GET("userAgreement")
    Call<Data> userAgreement(@QueryMap Map<String, Object> parameter);

    /**
     * 登录页顶部图片
     */
    @GET("BackImg")
    Call<Data> BackImg(@QueryMap Map<String, Object> parameter);

    /**
     * 客服电话
     */
    @GET("serviceTel")
    Call<Data> serviceTel(@QueryMap Map<String, Object> parameter);


    /**
     * 个人中心信息接口(登录)
     */
    @GET("userInfo")
    Call<Data<Map<String, Object>>> userInfo(@QueryMap Map<String, Object> parameter);


    /**
     * 个人中心收藏房源接口
     */
    @GET("userCollection")
    Call<Data> userCollection(@QueryMap Map<String, Object> parameter);


    /**
     * 取消收藏房源
     */
    @FormUrlEncoded
    @POST("cancelCollection")
    Call<Data> cancelCollection(
            @Field("userId") int userId, //用户id
            @Field("collectionId[]") List<String> collectionId //收藏id
    );

    /**
     * 个人中房源预约接口(登录)
     */
    @GET("appointmentInterface")
    Call<Data<Map<String, Object>>> appointmentInterface(@QueryMap Map<String, Object> parameter);

    /**
     * 添加收藏房源
     */
    @GET("addCollection")
    Call<Data<Map<String, Object>>> addCollection(@QueryMap Map<String, Object> parameter);

    /**
     * 个人中房源预约详情接口
     */
    @GET("appointmentDetail")
    Call<Data<Map<String, Object>>> appointmentDetail(@QueryMap Map<String, Object> parameter);


    /**
     * 浏览过的房源接口
     */
    @GET("browseRecord")
    Call<Data> browseRecord(@QueryMap Map<String, Object> parameter);

    /**
     * 清空浏览过的房源接口
     */
    @GET("clearBrowseRecord")
    Call<Data<List<Map<String, Object>>>> clearBrowseRecord(@QueryMap Map<String, Object> parameter);

    /**
     * 忘记密码
     */
    @GET("forgetpassword")
    Call<Data> forgetpassword(@QueryMap Map<String, Object> parameter);

    /**
     * 附近的房源
     */
    @FormUrlEncoded
    @POST("NearbyHouse")
    Call<Data> NearbyHouse(
            @Field("userId") int userId, //用户id必填
            @Field("longitude") double longitude, //经度必填
            @Field("latitude") double latitude, //纬度 必填
            @Field("distance") String distance, //距离（单位米） 必填
            @Field("sectionId") String sectionId, //区域id 如果接口有传就必穿
            @Field("businessId") String businessId, //商圈id         “
            @Field("leaseType") String leaseType, //租赁方式（1：合租、2：整租）         “
            @Field("rent[]") List<String> rent, //租金  数组        “
            @Field("directionIds[]") List<String> directionIds, //朝向数组         “
            @Field("areaIds[]") List<String> areaIds, //面积数组         “
            @Field("specialIds[]") List<String> specialIds, //特色服务数组         “
            @Field("heatTypeIds[]") List<String> heatTypeIds, //取暖方式数组         “
            @Field("hasElevator") String hasElevator, //必须是否要有电梯  “
            @Field("page") int page //页码
    );


    /**
     * 极地找房
     */
    @FormUrlEncoded
    @POST("NearbySource")
    Call<Data> NearbySource(
            @Field("userId") int userId, //用户id必填
            @Field("longitude") double longitude, //经度必填
            @Field("latitude") double latitude, //纬度 必填
            @Field("distance") String distance, //距离（单位米） 必填
            @Field("sectionId") String sectionId, //区域id 如果接口有传就必穿
            @Field("businessId") String businessId, //商圈id         “
            @Field("leaseType") String leaseType, //租赁方式（1：合租、2：整租）         “
            @Field("rent[]") List<String> rent, //租金  数组        “
            @Field("directionIds[]") List<String> directionIds, //朝向数组         “
            @Field("areaIds[]") List<String> areaIds, //面积数组         “
            @Field("specialIds[]") List<String> specialIds, //特色服务数组         “
            @Field("heatTypeIds[]") List<String> heatTypeIds, //取暖方式数组         “
            @Field("hasElevator") String hasElevator //必须是否要有电梯  “
    );

    /**
     * 预约看房下单
     */
    @GET("houseOrder")
    Call<Data<Map<String, Object>>> houseOrder(@QueryMap Map<String, Object> parameter);

    /**
     * 绑定手机号
     */
    @GET("wxBindUser")
    Call<Data> wxBindUser(@QueryMap Map<String, Object> parameter);


    /**
     * 免签登录（合并登录、免费注册）
     */
    @GET("weixinlogin")
    Call<Data> weixinlogin(@QueryMap Map<String, Object> parameter);


    /**
     * 获取最新版本号
     */
    @GET("getVersion")
    Call<Data<Map<String, Object>>> getVersion(@QueryMap Map<String, Object> parameter);

    /**
     * 修改图像
     */
    @FormUrlEncoded
    @POST("changePhoto")
    Call<Data> changePhoto(
            @Field("userId") int userId, //用户id
            @Field("collectionId[]") List<String> collectionId //收藏id
    );

    /**
     * 修改图像
     */
    @Multipart
    @POST("changePhoto")
    Call<Data> changePhoto(@Part("userId") RequestBody userId,  // 用户id
                           @Part MultipartBody.Part file);// 使用@Part MultipartBody.Part

    /**
     * 实名认证
     */
    @GET("authenticationRequest")
    Call<Data> authenticationRequest(@QueryMap Map<String, Object> parameter);

    /**
     * 微信授权登录
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Call<String> Weixin(@QueryMap Map<String, Object> parameter);

    /**
     * 微信授权获取授权信息
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Call<String> weixinhuoqu(@QueryMap Map<String, Object> parameter);


    /**
     * 支付类型
     */
    @GET("payType")
    Call<Data<List<Map<String, Object>>>> payType(@QueryMap Map<String, Object> parameter);

    /**
     * 用户订单
     */
    @GET("orderList")
    Call<Data> orderList(@QueryMap Map<String, Object> parameter);

}
