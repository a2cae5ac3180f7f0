/*
 * Declares the backend API as a Retrofit 1 interface. Each method pairs an HTTP verb and a path,
 * relative to the endpoint set in RetrofitFactory, with the data it sends and the class its JSON
 * reply is parsed into. RestAdapter.create turns it into a proxy whose interceptor adds the
 * client-info, content-type and auth-token headers. All methods but one take a Callback last and
 * run asynchronously; the chat overload that returns a value blocks its caller. @Query values go
 * into the URL, @Body objects are serialized by the adapter's default converter, and @Path values
 * fill the braces in the path.
 */
package com.lordenix.android.network;

import com.lordenix.android.models.Barrage;
import com.lordenix.android.models.CircleListEntity;
import com.lordenix.android.models.CountWidgetCallback;
import com.lordenix.android.models.FansOrAttentionResponse;
import com.lordenix.android.models.GetFloorListReturn;
import com.lordenix.android.models.HomeCircleEntity;
import com.lordenix.android.models.HomeMessageEntity;
import com.lordenix.android.models.MessageEntity;
import com.lordenix.android.models.MyLiuEntity;
import com.lordenix.android.models.NewDeviceSequenceEntity;
import com.lordenix.android.models.PostComment;
import com.lordenix.android.models.QueryBarrage;
import com.lordenix.android.models.QueryBarrages;
import com.lordenix.android.models.QueryCircleEntity;
import com.lordenix.android.models.QueryDynamicReturn;
import com.lordenix.android.models.QueryFind;
import com.lordenix.android.models.QueryLius;
import com.lordenix.android.models.QueryReviews;
import com.lordenix.android.models.QueryTheme;
import com.lordenix.android.models.QueryThemes;
import com.lordenix.android.models.QueryTopicDetail;
import com.lordenix.android.models.ShareCallback;
import com.lordenix.android.models.ShareWidgetCallback;
import com.lordenix.android.models.UserAction;
import com.lordenix.android.models.VerifyCode;
import com.lordenix.android.models.Vote;
import com.lordenix.android.models.request.AddCommentRequest;
import com.lordenix.android.models.request.AddDynamicRequest;
import com.lordenix.android.models.request.AddTopicRequest;
import com.lordenix.android.models.request.AddVoteRequest;
import com.lordenix.android.models.request.AttentionRequest;
import com.lordenix.android.models.request.BindGameAccountRequest;
import com.lordenix.android.models.request.ChatSendRequest;
import com.lordenix.android.models.request.ExchangeTokenRequest;
import com.lordenix.android.models.request.LoginRequest;
import com.lordenix.android.models.request.ModifyConfigRequest;
import com.lordenix.android.models.request.ModifyMemberInfoRequest;
import com.lordenix.android.models.request.PostCountRequest;
import com.lordenix.android.models.response.AchievementTagResponse;
import com.lordenix.android.models.response.AddDynamicResponse;
import com.lordenix.android.models.response.AddRecordResponse;
import com.lordenix.android.models.response.MatchFaceResponse;
import com.lordenix.android.models.response.AddTopicResponse;
import com.lordenix.android.models.response.AddVoteResponse;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.models.response.FamousPlayerListsResponse;
import com.lordenix.android.models.response.GameServerListResponse;
import com.lordenix.android.models.response.GetInitDataResponse;
import com.lordenix.android.models.response.LoginResponse;
import com.lordenix.android.models.response.MineInfoResponse;
import com.lordenix.android.models.response.MyCircleResponse;
import com.lordenix.android.models.response.MyCommentsResponse;
import com.lordenix.android.models.response.MyLiuDynamicListResponse;
import com.lordenix.android.models.response.RandomBannerResponse;
import com.lordenix.android.models.response.ReceivedCommentListsResponse;
import com.lordenix.android.models.response.ReceivedCommentsResponse;
import com.lordenix.android.models.response.RecommendListResponse;
import com.lordenix.android.models.response.SearchUserOrCircleResponse;
import com.lordenix.android.models.response.SelectionListResponse;
import com.lordenix.android.models.response.SendMessageResponse;
import com.lordenix.android.models.response.ToolListResponse;
import com.lordenix.android.models.response.TopicDynamicListResponse;
import com.lordenix.android.models.response.TopicThemeListResponse;
import com.lordenix.android.models.response.UserHomeDynamicResponse;
import com.lordenix.android.models.response.UserHomeResponse;
import com.lordenix.android.tool.zhuangbility.model.SynthesisGroupListResponse;
import com.lordenix.android.tool.zhuangbility.model.SynthesisTemplateListResponse;
import com.lordenix.android.tool.zhuangbility.model.TemplateInfoResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface RetrofitService {
    
    /**
     *  注册登录相关
     */
    
    /**
     * 登录
     */
    @POST("/member/login")
    void login(@Body LoginRequest loginRequest, Callback<LoginResponse> cb);
    
    /**
     * 获取验证码
     */
    @GET("/send.htm")
    void getVerifyNum(@Query("mobile") String mobile,@Query("templateNo") String templateNo,Callback<VerifyCode> cb);
    
    /**
     * Takes no arguments, so the request carries only the interceptor headers. With
     * Callback<Object> the default Gson converter returns a generic structure instead of a model:
     * a JSON object arrives as a Map, an array as a List and every number as a Double. A value of
     * 5 is therefore read back as 5.0, and callers must cast and check the shape themselves; the
     * same holds for every other Callback<Object> method here.
     */
    @GET("/secretKey.htm")
    void getQiNiuSecretKey(Callback<Object> cb);
    
    /**
     * 第三方平台登录
     */
    @GET("/member_login_other_platform.htm")
    void loginByThirdPlatform(@Query("platformKey") String platformKey,
            @Query("platformType") String platformType,
            @Query("headerUrl") String headerUrl,
            @Query("memberName") String memberName,
            @Query("gender") String gender,
            @Query("address") String address,
            Callback<LoginResponse> cb);
    
    /*
     * 接口 ： /member/getMineInfo
     * 类型 ： get
     *  1.我的主界面 
     */
    @GET("/member/getMineInfo")
    public void getMineInfo(Callback<MineInfoResponse> cb);
    
    /** 
     * 修改用户配置
     * 接口 ： /member/modifyConfig
     * 类型 ： post
     */
    @POST("/member/modifyConfig")
    public void modifyConfig(@Body ModifyConfigRequest modifyConfigRequest, Callback<BaseResponse> cb);
    
    /**
     * 修改用户信息
     * 接口 ： /member/modifyMemberInfo
     * 类型 ： post
     */
    @POST("/member/modifyMemberInfo")
    public void modifyMemberInfo(@Body ModifyMemberInfoRequest modifyMemberInfo, Callback<BaseResponse> cb);
    
    /**
     * 绑定玩家账号
     * 接口 ： /member/bindGameAccount
     * 类型 ： post
     */
    @POST("/member/bindGameAccount")
    public void bindGameAccount(@Body BindGameAccountRequest bindGameAccount, Callback<BaseResponse> cb);
    
    /*
     * 接口 ： /member/getMineReplyReviewList
     * 类型 ： get
     * 参数 ：memberId，timestamp 时间戳
     *     
     * 2.1 我的评论接口
     */
    @GET("/member/getMineReplyReviewList")
    public void getReceivedCommentsList(@Query("memberId") int memberId,@Query("timestamp") long timestamp, Callback<ReceivedCommentListsResponse> cb);
    
    /*
     * 接口 ： /member/getMineReplyReviewListByDynamic
     * 类型 ： get
     * 参数 ：memberId，timestamp 时间戳，
     *     dynamicId 动态Id
     *     
     *2.2接口 点击一行进入点击某动态的评论列表接口
     */
    @GET("/member/getMineReplyReviewListByDynamic")
    public void getReceivedComments(@Query("memberId") int memberId,@Query("dynamicId") int dynamicId,@Query("timestamp") long timestamp, Callback<ReceivedCommentsResponse> cb);
    
    /**
     * 接口 ： /member/getMineReviewList
     * 类型 ： get
     * 参数 ：memberId，timestamp 时间戳
     * 2.3接口 【我评论】
     */
    @GET("/member/getMineReviewList")
    public void getMyCommentsList(@Query("memberId") int memberId,@Query("timestamp") long timestamp, Callback<MyCommentsResponse> cb);
    
    /**
     * 接口 ： /member/getMemberLaudDynamicList
     * 类型 ： get
     * 参数 ：memberId，timestamp 时间戳
     * 3.我六六的主界面
     */
    @GET("/member/getMemberLaudDynamicList")
    public void getMyLiu(@Query("memberId") int memberId,@Query("timestamp") long timestamp, Callback<MyLiuDynamicListResponse> cb);
    
    /**
     * 接口 ： /member/getFansList
     * 类型 ： get
     * 参数 ：memberId
     * 4.我的好友
     */
    @GET("/member/getFansList")
    void getFansList(@Query("memberId") int memberId, Callback<FansOrAttentionResponse> cb);
    
    /**
     * 接口 :/member/getAttentionMemberList 关注的人
     * 类型 ： get
     * 参数 ：memberId
     * 4.我的好友
     */
    @GET("/member/getAttentionMemberList")
    void getAttentionMemberList(@Query("memberId") int memberId, Callback<FansOrAttentionResponse> cb);
    
    /**
     * 接口 ：/member/getTopicList 我的圈子间
     * 类型 ： get
     * 参数 ：memberId
     * 5.我的圈子
     */
    @GET("/member/getTopicList")
    void getMyCircleList(@Query("memberId") int memberId,Callback<MyCircleResponse> cb);
    
    /**
     * 接口 ： /add_attention
     * 类型 ： post
     * 参数 ：attentionMemberId,memberId
     * 通用接口 关注
     */
    @POST("/add_attention")
    void addAttention(@Body AttentionRequest attentionRequest,Callback<BaseResponse> cb);
    
    /**
     * 接口 ： /cancal_attention
     * 类型 ： post
     * 参数 ：attentionMemberId,memberId
     *通用接口 取消关注
     */
    @POST("/cancal_attention")
    void cancalAttention(@Body AttentionRequest attentionRequest,Callback<BaseResponse> cb);
    
    /**
     * 接口 ： /home/getDefaultTopicList
     * 类型 ： get
     * 7. 我的圈子-去圈子页面（首页）
     */
    @GET("/home/getDefaultTopicList")
    void getDefaultTopicList( Callback<HomeCircleEntity> cb);
    
    /**
     * 接口 ： /recommendTopicList.htm
     * 类型 ： get
     * 参数 ：pageNo
     * 
     *8. 更多 :推荐圈子 
     */
    @GET("/recommendTopicList.htm")
    void getRecommCircleList(@Query("pageNo") int pageNo, Callback<CircleListEntity> cb);
    
    /**
     * 接口 ： /add_review
     * 类型 ： post
     * 参数 ：AddCommentRequest
     * 通用评论
     */
    @POST("/add_review")
    void addComment(@Body AddCommentRequest addCommentRequest,Callback<PostComment> cb);
    
    /**
     * 接口 ： /home/getInitData
     * 类型 ： get
     * 
     * 初始化
     */
    @GET("/home/getInitData")
    void getInitData(Callback<GetInitDataResponse> cb);
    
    /**
     * Sends no query or body, so the only per-device data in this request is the headers set by
     * RetrofitFactory. Their client-info value ends with the device ID read from DeviceUtils. The
     * reply is parsed into NewDeviceSequenceEntity.
     */
    @GET("/home/getNewDeviceSequence")
    void getNewDeviceSequence(Callback<NewDeviceSequenceEntity> cb);
    /**
     * 接口 ： /member/getMemberInfo
     * 类型 ： get
     * 
     * 查看用户信息
     */
    @GET("/member/getMemberInfo")
    void getMemberInfo(@Query("memberId")int memberId, Callback<UserHomeResponse> cb);
    
    /**
     * 接口 ： /home/getDynamicList
     * 类型 ： get
     * 参数 ： topicId,timestamp,cacheVersion,adSort
     * 
     * 我的圈子-进入圈子页面（通用）
     */
    @GET("/home/getDynamicList")
    void getDynamicList(@Query("topicId")int topicId, @Query("timestamp")long timestamp,@Query("cacheVersion")long cacheVersion,@Query("adSort")long adSort, Callback<TopicDynamicListResponse> cb);
    
    /**
     * 接口 ： /home/getFineSelectionList
     * 类型 ： get
     * 参数 ： timestamp时间戳，
     * attentionTimestamp,
     * adSort 广告位置
     * 4.精选列表
     */
    @GET("/home/getFineSelectionList")
    void getFineSelectionList(@Query("timestamp") long timestamp,@Query("attentionTimestamp")long attentionTimestamp, @Query("adSort")int adSort,Callback<SelectionListResponse> cb);
    
    /**
     * 接口 ： /home/getAttentionDynamicList
     * 类型 ： get
     * 参数 ： timestamp时间戳
     * 关注的动态列表
     */
    @GET("/home/getAttentionDynamicList")
    void getAttentionDynamicList(@Query("timestamp") long timestamp, Callback<TopicDynamicListResponse> cb);
    
    /**
     *首页-话题
     */
    @GET("/theme/list")
    void queryTheme(@Query("pageNo") int pageNo, Callback<QueryThemes> cb);

    /**
     *首页-话题中的投票详情
     */
    @GET("/theme/{id}")
    void getThemeDetail(@Path("id") int opinionId, @Query("timestamp") long timestamp, Callback<QueryTheme> cb);

    /**
     *首页-添加话题
     */
    @POST("/theme/add")
    void postTheme(@Body AddVoteRequest addVoteRequest,Callback<AddVoteResponse> cb);

    /**
     * 首页-参加投票
     */
    @POST("/theme/{id}/vote/{voteId}")
    void voteSupport(@Path("id") int id,@Path("voteId") int voteId, @Body Vote vote, Callback<Object> cb);

    /**
     * 获取弹幕
     */
    @GET("/theme/{id}/barrage")
    void getBarrage(@Path("id") int id,@Query("opinionId") int opinionId, @Query("timestamp") long timestamp,Callback<QueryBarrages> cb);

    /**
     * 发表弹幕
     */
    @POST("/theme/{id}/barrage")
    void postBarrageComment(@Path("id") int id,@Body Barrage barrage, Callback<QueryBarrage> cb);

    /**
     * 获取弹幕评论列表
     */
    @GET("/theme/{id}/barrage/list")
    void getBarrageCommentList(@Path("id") int id, @Query("opinionId") int opinionId, @Query("timestamp") long timestamp, Callback<QueryBarrages> cb);

    /**
     * 接口 ： /etc/laud
     * 点赞/取消点赞
     */
    @POST("/etc/laud")
    void postGoodNum(@Body UserAction userAction, Callback<Object> cb);

    /**
     * 接口 ： /etc/report
     * 举报
     */
    @POST("/etc/report")
    void postReport(@Body UserAction userAction, Callback<Object> cb);

    /**
     * 添加评论
     * 通用评论
     *
     */
    @GET("/add_review.htm")
    void postComments(@Query("dynamicId") String circleId, @Query("content") String content, @Query("parentReviewId") String parentReviewId, @Query("targetMemberId") String targetMemberId, Callback<PostComment> cb);
    
    /**
     * 接口 ： /find/index
     * 类型 ： get
     * 参数 ： timestamp 动态时间戳 用于下次请求
     * 1. 热门活动 查找-热门
     */
    @GET("/find/index")
    void queryFind(@Query("timestamp") long timestamp, Callback<QueryFind> cb);
    
    /**
     * 接口 ： /find/widgetList
     * 类型 ： get
     * 参数 ： pageSize,pageNo
     * 
     * 2.工具列表 
     */
    @GET("/find/widgetList")
    void getToolList(@Query("pageSize") int pageSize, @Query("pageNo") int pageNo, Callback<ToolListResponse> cb);
    
    /**
     * 接口 ： /addRecord.htm
     * 类型 ： get
     * 参数 ： shareJson,toolId
     * 
     * 增加分享记录
     */
    @GET("/addRecord.htm")
    void addRecord(@Query("shareJson") String shareJson, @Query("toolId") String toolId, Callback<AddRecordResponse> cb);

    /**
     * 66英雄脸：照片中的脸最像的英雄
     */
    @POST("/widget/matchFace")
    void matchFace(@Body TypedFile photo, Callback<MatchFaceResponse> cb);
    
    /**
     * 接口 ： /recommend/list
     * 类型 ： get
     * 参数 ： mode,pageSize,pageNo
     * 
     * 3.推荐列表
     */
    @GET("/recommend/list")
    void getRecommendList(@Query("mode") int mode, @Query("pageSize") int pageSize, @Query("pageNo") int pageNo, Callback<RecommendListResponse> cb);
    
    /**
     * 接口 ： /find/hot/topic
     * 类型 ： get
     * 参数 ： pageNo   关键词
     * 
     * 4.查找页-热门圈子搜索
     */
    @GET("/find/hot/topic")
    void getHotCircleListByKeyWord(@Query("pageNo") int pageNo, @Query("key") String key, Callback<QueryCircleEntity> cb);
    
    /**
     * 接口 ： /topic/screenCut
     * 类型 ： get
     * 参数 ： pageNo   关键词
     * 
     * 5.查找页-热门圈子
     */
    @GET("/topic/screenCut")
    void getCircleListByForRecord(@Query("pageNo") int pageNo, @Query("key") String key, Callback<QueryCircleEntity> cb);
    
    
    @GET("/find/hot/dynamic")
    void getHotSelectionList(@Query("timestamp") long timestamp, Callback<SelectionListResponse> cb);
    
    /**
     * 接口 ： /dynamic/getDynamicInfo
     * 类型 ： get
     * 参数 ： dynamicId    动态id
     * 
     * 1.【查看动态】通用接口 动态详情
     */
    @GET("/dynamic/getDynamicInfo")
    void showDynamicDetails(@Query("dynamicId") int dynamicId, Callback<QueryDynamicReturn> cb);

    /**
     * 非弹幕列表-点赞/取消点赞 act list
     *
     */
    @GET("/dynamic/getLaudList")
    void queryLaudList(@Query("dynamicId") int id,@Query("timestamp") long timestamp, Callback<QueryLius> cb);

    /**
     * 非弹幕列表-评论列表 act list
     *
     */
    @GET("/dynamic/getReviewList")
    void queryReviewByDynamic(@Query("dynamicId") int id,@Query("timestamp") long timestamp, Callback<QueryReviews> cb);
    
    /**
     * 接口 ： /addDynamic.htm
     * 类型 ： post
     * 参数 ： AddDynamicRequest
     * 
     * 9.发动态
     */
    @POST("/addDynamic.htm")
    void addDynamic(@Body AddDynamicRequest addDynamicRequest,Callback<AddDynamicResponse> cb);

    /**
     * 接口 ： /delete.htm
     * 类型 ： get
     * 参数 ： dynamicId,memberId,version
     * 
     * 删除动态
     */
    @GET("/delete.htm")
    void postDeleteDynamic(@Query("dynamicId") String dynamicId, @Query("memberId") String memberId, @Query("version") String version, Callback<Object> cb);

    /**
     * 接口 ： /topic/getTopicInfo
     * 类型 ： get
     * 参数 ： topicId
     * 
     * 4.1 圈子主页
     */
    @GET("/topic/getTopicInfo")
    void showTopicDetails(@Query("topicId") int topicId, Callback<QueryTopicDetail> cb);
    
    
    /**
     * 接口 ： /addTopic
     * 类型 ： post
     * 参数 ： 创建圈子 
     */
    @POST("/addTopic")
    void addTopic(@Body AddTopicRequest addTopicRequest,Callback<AddTopicResponse> cb);
    
    /**
     * 接口 ： /theme/getTopicThemeList
     * 类型 ： get
     * 参数 ： topicId,timestamp
     * 
     * 圈子话题列表
     */
    @GET("/theme/getTopicThemeList")
    void getTopicThemeList(@Query("topicId") int topicId, @Query("timestamp") long timestamp, Callback<TopicThemeListResponse> cb);
    
    /**
     * 接口 ： /topicFreshDynamicList.htm
     * 类型 ： get
     * 参数 ： topicId,createDate
     * 
     * 4.1 【新帖】动态列表
     */
    @GET("/topicFreshDynamicList.htm")
    void getMyLiuFreshDynamicList(@Query("topicId") int topicId, @Query("createDate") long timestamp, Callback<MyLiuEntity> cb);

    /**
     * 玩家CP主页-获取精英标签列表
     */
    @GET("/dictionary/getAchievementTagList")
    void getAchievementTagList(Callback<AchievementTagResponse> cb);

    /**
     * Parameterless lookup under /dictionary, like getAchievementTagList. It takes only a
     * callback, so the reply can depend only on the path and the interceptor's headers. Those
     * headers include the auth-token captured when the service was last built.
     */
    @GET("/dictionary/getGameServerList")
    void getGameServerList(Callback<GameServerListResponse> cb);
    
    /*
     *玩家CP主页-玩家列表
     */
    @GET("/player/list")
    void getPlayerList(@Query("timestamp") long timestamp, Callback<FamousPlayerListsResponse> cb);
    
    /**
     * 接口 ： /member/getMemberDynamicList
     * 类型 ： get
     * 参数 ： memberId,timestamp
     * 
     * 2.【用户主页】获取用户动态信息列表
     */
    @GET("/member/getMemberDynamicList")
    void getMemberDynamicList(@Query("memberId") int memberId, @Query("timestamp") long timestamp, Callback<UserHomeDynamicResponse> cb);
    
    /**
     * 接口 ： /find/hot/member
     * 类型 ： get
     * 参数 ： pageNo,key
     * 
     * 6.搜索页
     */
    @GET("/find/hot/member")
    void searchUser(@Query("pageNo") int pageNo, @Query("key") String key, Callback<SearchUserOrCircleResponse> cb);
    
    /**
     * 接口 ：/find/hot/topic
     * 类型 ： get
     * 参数 ： pageNo,key
     * 
     * 6.1搜索圈子
     */
    @GET("/find/hot/topic")
    void searchCircle(@Query("pageNo") int pageNo, @Query("key") String key, Callback<SearchUserOrCircleResponse> cb);
    
    
    @GET("/member_name_exist.htm")
    void memberNameExist(@Query("memberName") String userName, Callback<Object> cb);
    
    
    /**
     * Replies with a LoginResponse, like login. The interceptor in RetrofitFactory captured the
     * token that UserUtil.getToken returned when the service was built. After this exchange,
     * requests keep sending that older value in auth-token until RetrofitFactory.refreshService
     * rebuilds the service.
     */
    @POST("/member/exchangeToken")
    void exchangeToken(@Body ExchangeTokenRequest exchangeTokenRequest, Callback<LoginResponse> cb);
    /**
     *登出接口 @FormUrlEncoded:Post提交数据不可少,否则报错
     * */
    @FormUrlEncoded
    @POST("/member/logout")
    void logout(@Field("memberId") int memberId, Callback<BaseResponse> cb);
    
    
    /**
     * 接口 ：/joinTheTopic.htm
     * 类型 ： get
     * 
     * 加入圈子
     */
    @GET("/joinTheTopic.htm")
    void joinTheTopic(@Query("topicIds") String topicIds, Callback<Object> cb);
    
    /**
     * 接口 ：/quitTheTopic.htm
     * 类型 ： get
     * 
     * 退出圈子
     */
    @GET("/quitTheTopic.htm")
    void quitTheTopic(@Query("topicId") int topicIds, Callback<Object> cb);
    
    /**
     * 推荐广告
     */
    @GET("/widget/randomBanner")
    void getRandomBanner(Callback<RandomBannerResponse> cb);
    
    /**
     * 接口 ： /widget/shareCallback
     * 类型 ： get
     * 参数 ： ID,type,memberId,channel
     * 工具分享回调
     */
    @GET("/widget/shareCallback")
    void shareWidgetCallback(@Query("ID") int widgetId, @Query("type") int actInfoId, @Query("memberId") int memId, @Query("channel") int channel, Callback<ShareWidgetCallback> cb);
    
    /**
     * 接口 ： /activity/shareCallback.htm
     * 类型 ： get
     * 参数 ： memberId,activityId
     * 
     * ShareFarme分享回调
     */
    @GET("/activity/shareCallback.htm")
    void shareCallback(@Query("memberId") int userId, @Query("activityId") int activityId, Callback<ShareCallback> cb);
    
    /**
     * 接口 ： /chat_list.htm
     * 类型 ： get
     * 参数 ： pageNo,queryType
     * 
     * 2.私信列表接口
     */
    @GET("/chat_list.htm")
    void chatList(@Query("pageNo") int pageNo, @Query("queryType") int queryType,Callback<HomeMessageEntity> cb);
    
    /**
     * 接口 ： /chat_list.htm
     * 类型 ： get
     * 参数 ： pageNo,queryType,memberId,targetMemberId
     * 
     * 2.私信界面接口
     */
    @GET("/chat_list.htm")
    public void chatList(@Query("pageNo") int pageNo, @Query("queryType") int queryType, @Query("memberId") int memberId, @Query("targetMemberId") int targetMemberId, Callback<MessageEntity> cb) ;
    
    /**
     * Third chatList overload on the same path. Java picks the overload by argument count and
     * types at compile time, and Retrofit appends query parameters in declaration order.
     * chatList(1, 2, 10, 20, 0L, cb) therefore requests
     * /chat_list.htm?pageNo=1&queryType=2&memberId=10&targetMemberId=20&timestamp=0 and parses the
     * reply into MessageEntity. The two-argument overload sends only pageNo and queryType and
     * parses into HomeMessageEntity.
     */
    @GET("/chat_list.htm")
    public void chatList(@Query("pageNo") int pageNo, @Query("queryType") int queryType, @Query("memberId") int memberId, @Query("targetMemberId") int targetMemberId, @Query("timestamp") long timestamp, Callback<MessageEntity> cb);
    
    /**
     * 接口 ： /chat.htm
     * 类型 ： get
     * 参数 ： message,messageType,width,height,memberId,targetMemberId
     * 
     * 2.1发送消息
     */
    @GET("/chat.htm")
    void chat(@Query("message") String message,@Query("messageType") int messageType,
             @Query("width") int width,@Query("height") int height,
             @Query("memberId") int memberId,@Query("targetMemberId") int targetMemberId, Callback<SendMessageResponse> cb);
    
    /**
     * Synchronous variant: with no Callback, Retrofit 1 runs the request on the calling thread and
     * returns the parsed reply. Network, HTTP or conversion failures are thrown as RetrofitError
     * instead of reported. On Android, a call from the main thread fails with a
     * network-on-main-thread error wrapped in that exception, so it must run on a worker thread.
     * The body is a ChatSendRequest serialized to JSON, unlike the GET chat at /chat.htm, which
     * sends message, type, size and member IDs in the query string.
     */
    @POST("/chat")
    public SendMessageResponse chat( @Body ChatSendRequest csr);
    
    /**
     * Asynchronous counterpart of the previous method, with the same POST /chat path and body.
     * Retrofit runs it on its own executor and delivers success or failure to the Callback, on the
     * Android main thread by default. The callback may therefore update views but should not do
     * long work. Pick between the two by whether the caller is already on a background thread.
     */
    @POST("/chat")
    void chat( @Body ChatSendRequest csr, Callback<SendMessageResponse> cb);
    
    
    /**
     * Both ints are primitives and always sent, so getFloorList(3, 2, cb) requests
     * /review/getFloorList?cluster=3&floor=2. The reply is parsed into GetFloorListReturn.
     */
    @GET("/review/getFloorList")
    void getFloorList(@Query("cluster") int cluster,@Query("floor") int floor,Callback<GetFloorListReturn> cb);
    
    /**
     * 工具使用计数
     */
    @GET("/widget/count")
    void openWidgetCount(@Query("widgetId") int widgetId, @Query("type") int type, Callback<CountWidgetCallback> cb);
    /*********************************图鉴工具**************************************/
    
    /**
     * 图鉴工具分组列表
     */
    @GET("/widget/synthesis/groupList")
    void getSynthesisGroupList(Callback<SynthesisGroupListResponse> cb);
    
    /**
     * 模型列表
     */
    @GET("/widget/synthesis/templateList")
    void getSynthesisTemplateList(@Query("ID")int groupId, Callback<SynthesisTemplateListResponse> cb);
    
    /**
     * 模型信息
     */
    @GET("/widget/synthesis/templateInfo")
    void getTemplateInfo(@Query("ID")int templateId, Callback<TemplateInfoResponse>cb);
    
    /**
     * 统计工具使用情况
     */
    @POST("/etc/count")
    void postCount(@Body PostCountRequest postCountRequest, Callback<BaseResponse> cb);

}
