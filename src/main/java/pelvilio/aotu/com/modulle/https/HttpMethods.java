/*
 * Wraps each backend endpoint of HttpApiService in a method that sends the call asynchronously and
 * hands the result to the caller's Retrofit Callback. One instance, created lazily through a
 * holder class, builds the service once from the application's shared Retrofit object. Every
 * endpoint method except download routes its callback through bodyOrFailure, so the caller's
 * onResponse only sees a response that has a body, and every bodiless reply arrives at onFailure
 * as an HttpException. Most endpoints take a map of request fields. The search, nearby,
 * collection-cancel and avatar-upload methods instead pass typed arguments straight through in the
 * service's own order.
 */
package pelvilio.aotu.com.modulle.https;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import pelvilio.aotu.com.PelvilioApp;
import pelvilio.aotu.com.modulle.entity.Data;

/**
 * Holds no state besides the service proxy, so one instance is shared by every caller through
 * getInstance.
 */
public class HttpMethods {
    /**
     * Proxy generated by Retrofit from the HttpApiService interface; each of its methods returns a
     * fresh Call, and a Retrofit Call can be enqueued only once.
     */
    private HttpApiService service;
    private HttpMethods() {
        // Reads PelvilioApp.retrofit, so that static field must be set before the first
        // getInstance call; the proxy is built once because the constructor runs once.
        service = PelvilioApp.retrofit.create(HttpApiService.class);
    }

    /**
     * The nested class is not initialised until getInstance first touches it, and the JVM runs
     * that initialisation once, so concurrent first calls still receive the same instance.
     */
    private static class SingletonHolder {
        private static final HttpMethods instance = new HttpMethods();
    }
    public static HttpMethods getInstance() {
        return SingletonHolder.instance;
    }

    // An HTTP error status comes with no body: the caller's onFailure takes it, as it takes a call
    // that got no answer, so no onResponse reads a missing body.
    private static <T> Callback<T> bodyOrFailure(final Callback<T> callback) {
        // The wrapper only forwards to the given callback and keeps no state, so creating a new
        // one for each call is all it costs.
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // The check covers more than error codes: a 2xx reply with no content, such as
                // 204, also has a null body and is turned into an HttpException built from that
                // response, carrying its status code.
                if (response.body() == null) callback.onFailure(call, new HttpException(response));
                else callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors, timeouts, cancellations and body conversion failures pass
                // through unchanged.
                callback.onFailure(call, t);
            }
        };
    }

    /**
     * 登录
     */
    public void login(Callback<Data> callback,  Map<String, Object> body){
        // Pattern shared by the map-based methods: the map becomes the request fields as
        // HttpApiService declares them, and the method returns at once while the answer arrives
        // later in the callback.
        service.login(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 获取客服电话
     */
    public void serviceTel(Callback<Data> callback,  Map<String, Object> body){
        service.serviceTel(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 获取用户协议
     */
    public void userAgreement(Callback<Data> callback,  Map<String, Object> body){
        service.userAgreement(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 获取开机引导图片
     */
    public void BackImg(Callback<Data> callback,  Map<String, Object> body){
        service.BackImg(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 发送微信login请求
     */
    public void weixin(Callback<String> callback,  Map<String, Object> body){
        // This method and weixinchaxun expect the body as a plain String, so any parsing of it is
        // left to the caller.
        service.Weixin(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 调取微信接口，查询是否绑定
     */
    public void weixinchaxun(Callback<String> callback,  Map<String, Object> body){
        service.weixinhuoqu(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 微信登录接口
     */
    public void weixinlogin(Callback<Data> callback,  Map<String, Object> body){
        service.weixinlogin(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 获取短信验证码
     */
    public void sendCode(Callback<Data> callback,  Map<String, Object> body){
        service.sendCode(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 微信登录后绑定用户信息
     */
    public void wxBindUser(Callback<Data> callback,  Map<String, Object> body){
        service.wxBindUser(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 申请会员
     */
    public void appRequest(Callback<Data> callback,  Map<String, Object> body){
        service.appRequest(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 上传客户认证信息
     */
    public void authenticationRequest(Callback<Data> callback,  Map<String, Object> body){
        service.authenticationRequest(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 忘记密码
     */
    public void forgetpassword(Callback<Data> callback,  Map<String, Object> body){
        service.forgetpassword(body).enqueue(bodyOrFailure(callback));
    }

    /**
     * 轮播图
     */
    public void bannerRequest(Callback<Data<List<Map<String,Object>>>> callback, Map<String, Object> body){
        // The generic argument on Data tells the converter what shape to build inside the reply,
        // here a list of maps; endpoints typed with a raw Data leave that shape to the caller.
        service.bannerRequest(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 优房源推荐
     */
    public void highQualityHousingSource(Callback<Data<List<Map<String, Object>>>> callback, Map<String, Object> body){
        service.highQualityHousingSource(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 身份支付方式
     */
    public void payType(Callback<Data<List<Map<String, Object>>>> callback, Map<String, Object> body){
        service.payType(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 房源详情
     */
    public void houseDetail(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.houseDetail(body).enqueue(bodyOrFailure(callback));
    }

    /**
     * 地区筛选列表
     */
    public void regionDetail(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.regionDetail(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 预约接口
     */
    public void appointmentInterface(Callback<Data<Map<String, Object>>> callback, Map<String, Object> body){
        service.appointmentInterface(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 预定订单接口
     */
    public void houseOrder(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.houseOrder(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 租客热搜/历史搜索
     */
    public void searchHistory(Callback<Data<List<Map<String,Object>>>> callback, Map<String, Object> body){
        service.searchHistory(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 筛选区域列表
     */
    public void regionList(Callback<Data<Map<String, Object>>> callback, Map<String, Object> body){
        service.regionList(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 筛选条件接口
     */
    public void screenConditions(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.screenConditions(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 地区商圈接口
     */
    public void businessList(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.businessList(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 	预期租金/装修情况
     */
    public void rentInterval(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.rentInterval(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 	添加收藏
     */
    public void addCollection(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.addCollection(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 	取消收藏
     */
    public void cancelCollection(Callback<Data> callback,  int userId,
                                 List<String> collectionId){
        // The collection ids go as a list next to the user id instead of inside a map.
        service.cancelCollection(userId, collectionId).enqueue(bodyOrFailure(callback));
    }

    /**
     * 热词搜索
     */
    public void hotWords(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.hotWords(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 删除历史搜索
     */
    public void deleteHistorySearch(Callback<Data> callback,  Map<String, Object> body){
        service.deleteHistorySearch(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 浏览记录集合接口
     */
    public void browseRecord(Callback<Data> callback,  Map<String, Object> body){
        service.browseRecord(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 用户的订单列表
     */
    public void orderList(Callback<Data> callback,  Map<String, Object> body){
        service.orderList(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 用户的收藏列表
     */
    public void userCollection(Callback<Data> callback,  Map<String, Object> body){
        service.userCollection(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 获取启动页广告
     */
    public void startPage(Callback<Data> callback,  Map<String, Object> body){
        service.startPage(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 清除浏览记录
     */
    public void clearBrowseRecord(Callback<Data<List<Map<String, Object>>>> callback,  Map<String, Object> body){
        service.clearBrowseRecord(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 用户角色信息
     */
    public void userInfo(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.userInfo(body).enqueue(bodyOrFailure(callback));
    }
    /**
     * 检查版本
     */
    public void getVersion(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.getVersion(body).enqueue(bodyOrFailure(callback));
    }

    /**
     * 审核情况
     */
    public void appointmentDetail(Callback<Data<Map<String, Object>>> callback,  Map<String, Object> body){
        service.appointmentDetail(body).enqueue(bodyOrFailure(callback));
    }

    /**
     * 靠近我的,普通用户
     */
    public void NearbySource(Callback<Data> callback, int userId, double longitude, double latitude, String distance, String sectionId,
                             String businessId, String leaseType, List<String> rent, List<String> directionIds, List<String> areaIds,
                             List<String> specialIds, List<String> heatTypeIds, String hasElevator
    ){
        // Arguments are forwarded strictly by position, so any change to the HttpApiService
        // signature must keep the same order; rent and the id lists can each carry several values
        // for one filter.
        service.NearbySource(userId,longitude,latitude,distance,sectionId,businessId,leaseType,rent,directionIds,areaIds,specialIds,heatTypeIds,hasElevator).enqueue(bodyOrFailure(callback));
    }
    /**
     * 条件筛选,普通用户
     */
    public void ConditionalScreen(Callback<Data> callback, int userId, String sectionId, String businessId, String leaseType, List<String> rent,
                                  List<String> directionIds, List<String> areaIds, List<String> specialIds, List<String> heatTypeIds,
                                  String hasElevator, String sortType, int page, String keyword, String regionId
    ){
        // Same positional forwarding as NearbySource, without the coordinates and distance, and
        // with sortType, a page number, keyword and regionId added after the filters.
        service.ConditionalScreen(userId,sectionId,businessId,leaseType,rent,directionIds,areaIds,specialIds,heatTypeIds,hasElevator,sortType,page,keyword,regionId).enqueue(bodyOrFailure(callback));
    }
    /**
     * 附近的房源
     */
    public void NearbyHouse(Callback<Data> callback, int userId, double longitude, double latitude, String distance, String sectionId,
                            String businessId, String leaseType, List<String> rent, List<String> directionIds, List<String> areaIds,
                            List<String> specialIds, List<String> heatTypeIds, String hasElevator, int page
    ){
        // NearbySource's parameters plus a trailing page number.
        service.NearbyHouse(userId,longitude,latitude,distance,sectionId,businessId,leaseType,rent,directionIds,areaIds,specialIds,heatTypeIds,hasElevator,page).enqueue(bodyOrFailure(callback));
    }
    /**
     * 上传用户头像
     */
    public void resetHead(Callback<Data> callback,  String userId, File file){
        //创建requestBody
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        // The form field name userphoto and the file's own name go into the part's
        // Content-Disposition header.
        builder.addFormDataPart("userphoto", file.getName(), requestBody);
        // The multipart body is built only to take back its single part, index 0, with the
        // form-data headers already set, so the service can receive it as a Part argument.
        MultipartBody.Part filePart = builder.build().part(0);
        // The user id travels as its own text/plain body rather than as a form string.
        RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), userId);
        service.changePhoto(userIdBody,filePart).enqueue(bodyOrFailure(callback));
    }
    /*
     * 下载
     */
    public void download(Callback<ResponseBody> callback){
        // Passes the caller's callback without bodyOrFailure, so an error status reaches
        // onResponse with a null body and the caller must check the response itself.
        service.download().enqueue(callback);
    }
}
