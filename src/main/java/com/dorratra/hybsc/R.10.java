package com.dorratra.hybsc;

// Resource ID constants.
public final class R {

    public static final class string {

        public static final int promotion=0x7f09010d;
        public static final int promotion_null_text=0x7f09010e;
        public static final int set=0x7f090114;
        public static final int set_ok=0x7f090115;
        public static final int set_body_service_txt=0x7f090116;
        public static final int set_body_feedback_txt=0x7f090117;
        public static final int set_body_about_txt=0x7f090118;
        public static final int set_body_update_txt=0x7f090119;

        public static final int truck_type_choose_cancle=0x7f0900f9;
        public static final int truck_type_choose_ok=0x7f0900fa;
        public static final int update_to_company=0x7f090102;
        public static final int update_to_company_ok=0x7f090103;
        public static final int update_to_company_company_txt=0x7f090104;
        public static final int update_to_company_addr_txt=0x7f090105;
        public static final int update_to_company_addr_desc_txt=0x7f090106;
        public static final int update_to_company_legalperson_txt=0x7f090107;
        public static final int update_to_company_phone_txt=0x7f090108;
        public static final int update_to_company_body_photo_txt=0x7f090109;
        public static final int update_to_company_body_photo_license=0x7f09010a;
        public static final int update_to_company_body_photo_road=0x7f09010b;
        public static final int update_to_company_body_photo_company=0x7f09010c;
        public static final int update_to_company_help=0x7f09010f;
        public static final int update_to_company_help_liucheng=0x7f090110;
        public static final int update_to_company_help_benefit=0x7f090111;
        public static final int update_to_company_help_body_benefit_show=0x7f090112;
        public static final int update_to_company_help_body_to_show=0x7f090113;

        public static final int ordering_ok=0x7f090209;
        public static final int ordering_body_xianlu_txt=0x7f09020a;
        public static final int ordering_body_origin_txt=0x7f09020b;
        public static final int ordering_body_goodsInfo_type_txt=0x7f09020d;
        public static final int ordering_body_truck_txt=0x7f09020f;
        public static final int ordering_body_goods_txt=0x7f090210;
        public static final int ordering_body_truckinfo_txt=0x7f090212;
        public static final int ordering_body_goodsInfo_weight_txt=0x7f090214;
        public static final int ordering_body_goodsInfo_unload_txt=0x7f090216;
        public static final int ordering_body_truckinfo_length_hint=0x7f090217;
        public static final int pay=0x7f0901a2;
        public static final int zhengguandian=0x7f09018f;
        public static final int zhengguandian_null_text=0x7f090190;
        public static final int pay_ok=0x7f0901a3;
        public static final int pay_body_id_title=0x7f0901a4;
        public static final int pay_body_money_title=0x7f0901a5;
        public static final int pay_body_cash_title=0x7f0901a6;
        public static final int pay_body_cash_desc=0x7f0901a7;
        public static final int pay_body_weixin_title=0x7f0901a8;
        public static final int pay_body_weixin_desc=0x7f0901a9;
        public static final int pay_body_zhifubao_title=0x7f0901aa;
        public static final int pay_body_zhifubao_desc=0x7f0901ab;
        public static final int pay_body_card_title=0x7f0901ac;
        public static final int pay_body_card_desc=0x7f0901ad;
        public static final int to_help_xiadan=0x7f09018c;
        public static final int to_help_baojia=0x7f09018e;
        public static final int zhengguandian_top_city=0x7f090192;
        public static final int zhengguandian_top_province=0x7f090191;
        public static final int service = 0x7f090183;
        public static final int service_zgd_txt = 0x7f090184;
        public static final int service_gas_txt = 0x7f090187;
        public static final int service_hotel_txt = 0x7f090186;
        public static final int service_repair_txt = 0x7f090185;
        public static final int service_drugstore_txt = 0x7f090188;
        public static final int service_bank_txt = 0x7f090189;
        public static final int publish_goods_source_item_remove=0x7f090170;
        public static final int publish_goods_source_item_edit=0x7f090171;
        public static final int publish_goods = 0x7f090172;
        public static final int publish_goods_body_origin_txt_hint=0x7f090174;
        public static final int publish_goods_body_xianlu_txt=0x7f090173;
        public static final int publish_goods_body_goodsInfo_time_txt_hint=0x7f090179;

        public static final int truck_source=0x7f090120;

        public static final int publish_goods_body_goodsInfo_time_arrive_txt_hint=0x7f09017a;
        public static final int publish_goods_body_goodsInfo_weight_txt_hint=0x7f090178;
        public static final int publish_goods_body_goodsInfo_price_txt_hint=0x7f09017b;
        public static final int publish_goods_goodsInfo_price_unit=0x7f09017c;
        public static final int publish_goods_body_goodsInfo_type_txt_hint=0x7f090177;
        public static final int publish_goods_fragment_null_text = 0x7f090087;
        public static final int publish_goods_fragment_btnOk = 0x7f090088;
        public static final int publish_goods_fragment_title = 0x7f090086;

        public static final int publish_truck = 0x7f090089;
        public static final int publish_truck_fragment_btnOk=0x7f090083;
        public static final int publish_truck_fragment_null_text = 0x7f090082;
        public static final int publish_truck_fragment_title=0x7f090081;

        public static final int publish_truck_ok=0x7f09008d;
        public static final int publish_truck_body_xianlu_txt=0x7f09008b;
        public static final int publish_truck_body_origin_txt_hint=0x7f09008a;
        public static final int publish_truck_body_destination_txt_hint=0x7f09008c;
        public static final int publish_truck_body_truckInfo_type_txt_hint=0x7f09008f;
        public static final int publish_truck_body_truckInfo_price_txt_hint=0x7f090091;
        public static final int publish_truck_body_truckInfo_time_txt_hint=0x7f090090;
        public static final int publish_truck_body_truckInfo_txt=0x7f090084;
        public static final int publish_truck_truckInfo_price_unit=0x7f090092;
        public static final int publish_truck_body_truckInfo_truck_txt_hint=0x7f09008e;

        public static final int publish_truck_source_item_remove=0x7f0900fb;
        public static final int publish_truck_source_item_edit=0x7f0900fc;

        public static final int show_truck=0x7f09009c;

    public static final int shouye_fragment_goods_txt=0x7f090051;
    public static final int shouye_fragment_pair_goods_txt=0x7f090053;

    public static final int shouye_fragment_truck_txt=0x7f090052;
    public static final int shouye_fragment_pair_truck_txt=0x7f090054;
    public static final int shouye_fragment_manage_txt=0x7f090055;
    public static final int shouye_fragment_service_txt=0x7f090056;


    public static final int publish_bidding=0x7f090037;
    public static final int publish_directional=0x7f090035;
    public static final int publish_bidding_ok=0x7f090038;
    public static final int publish_directional_ok=0x7f090036;



    public static final int publish_directional_list=0x7f09002e;
    public static final int publish_directional_list_body_ok=0x7f09002f;
    public static final int publish_directional_list_body_null_text=0x7f090030;

    public static final int show_driver=0x7f0900ea;
    public static final int show_manager=0x7f0900f0;
    public static final int publish_bidding_list=0x7f090031;
    public static final int publish_bidding_list_body_null_text=0x7f090033;
    public static final int publish_bidding_list_body_ok=0x7f090032;

    public static final int publish_bidding_body_goodsInfo_isshow_radio_yes=0x7f090039;
    public static final int publish_bidding_body_goodsInfo_isshow_radio_no=0x7f09003a;
    public static final int publish_directional_show=0x7f09003b;
    public static final int publish_bidding_show=0x7f09003c;

    public static final int store_order_list=0x7f09000b;

    public static final int store_order_list_body_null_text=0x7f09000d;
    public static final int store_order_item_load=0x7f09000c;

    public static final int truck_choose=0x7f0900b4;
    public static final int truck_choose_null_text=0x7f0900b5;
    public static final int publish_bidding_show_baojia=0x7f09003e;
    public static final int publish_directional_show_baojia=0x7f09002c;

    public static final int publish_directional_show_ask=0x7f09002b;
    public static final int publish_bidding_show_ask=0x7f09003d;


    public static final int publish_goods_body_goodsInfo_name_txt_hint=0x7f09017e;
    public static final int publish_goods_body_goodsInfo_txt=0x7f09017d;
    public static final int publish_goods_body_truckInfo_txt=0x7f09017f;
    public static final int publish_goods_body_truckInfo_type_txt=0x7f090180;
    public static final int publish_goods_body_other_txt=0x7f090181;
    public static final int publish_goods_body_note_txt=0x7f0900c4;
    public static final int publish_goods_body_note_note_txt_hint=0x7f0900c5;
    public static final int priced_goods=0x7f0900b6;

    public static final int priced_goods_show=0x7f0900b8;
    public static final int priced_goods_show_ask=0x7f0900b9;
    public static final int priced_goods_show_body_contact_txt=0x7f0900ba;
    public static final int priced_goods_null_text=0x7f0900b7;
    public static final int priced_goods_show_renzheng=0x7f0900bb;
    public static final int priced_goods_show_body_xianlu_txt=0x7f0900bc;

    public static final int priced_goods_show_body_truckInfo_txt=0x7f0900bd;
    public static final int priced_goods_show_money_week=0x7f0900bf;
    public static final int priced_goods_show_money_month=0x7f0900c0;

    public static final int priced_goods_show_body_goodsInfo_txt=0x7f0900c3;
    public static final int priced_goods_show_money_unload=0x7f0900c1;
    public static final int priced_goods_show_money_other=0x7f0900c2;

    public static final int priced_goods_show_body_other_txt=0x7f0900be;

    public static final int truck_source_show_goods=0x7f090133;
    public static final int truck_source_show_truck_money_other=0x7f09012f;
    public static final int truck_source_show_goods_money_other=0x7f09013e;
    public static final int truck_source_show_truck_money_unload=0x7f09012e;
    public static final int truck_source_null_text=0x7f090124;
    public static final int truck_source_show_goods_money_unload=0x7f09013d;
    public static final int truck_source_show_truck=0x7f090125;


    public static final int truck_source_show_truck_ask=0x7f090126;
    public static final int truck_source_show_goods_ask=0x7f090134;
    public static final int truck_source_show_goods_xiadan=0x7f090135;
    public static final int truck_source_show_goods_body_contact_txt=0x7f090136;
    public static final int truck_source_show_goods_body_prompt=0x7f090140;
    public static final int truck_source_show_goods_body_xianlu_txt=0x7f090138;
    public static final int truck_source_show_goods_body_truckNeed_txt=0x7f090139;

    public static final int truck_source_show_truck_money_week=0x7f09012c;
    public static final int truck_source_show_truck_renzheng=0x7f090128;
    public static final int truck_source_show_truck_body_other_txt=0x7f09012b;

    public static final int truck_source_show_goods_body_other_txt=0x7f09013a;
    public static final int truck_source_show_goods_body_truckInfo_txt=0x7f09013f;
    public static final int truck_source_show_goods_money_week=0x7f09013b;
    public static final int truck_source_show_truck_body_truckInfo_length_hint=0x7f090131;
    public static final int truck_source_show_goods_money_month=0x7f09013c;
    public static final int truck_source_show_truck_money_month=0x7f09012d;
    public static final int truck_source_show_truck_body_xianlu_txt=0x7f090129;
    public static final int truck_source_show_truck_body_truckInfo_txt=0x7f090130;
    public static final int truck_source_show_goods_renzheng=0x7f090137;
    public static final int truck_source_show_truck_body_truckNeed_txt=0x7f09012a;
    public static final int truck_source_show_truck_body_contact_txt=0x7f090127;
    public static final int truck_source_top_trucktype=0x7f090123;


    public static final int truck_source_top_from=0x7f090121;
    public static final int truck_source_top_to=0x7f090122;


    public static final int truck_order_show_truck=0x7f0901f1;
    public static final int truck_order_show_truck_ask=0x7f0901f2;
    public static final int truck_order_show_truck_evaluate=0x7f0901f3;
    public static final int truck_order_show_truck_confirm=0x7f0901f4;
    public static final int truck_order_show_truck_body_order_txt=0x7f0901f5;
    public static final int truck_order_show_truck_body_xianlu_txt=0x7f0901f6;
    public static final int truck_order_show_truck_body_goodsInfo_txt=0x7f0901f7;
    public static final int truck_order_show_truck_body_truck_txt=0x7f0901f8;
    public static final int truck_order_show_truck_body_goods_txt=0x7f0901f9;
    public static final int truck_order_show_truck_body_truckinfo_txt=0x7f0901fa;
    public static final int truck_order_show_truck_body_driver_txt=0x7f0901fb;
    public static final int truck_order_show_truck_body_driver_op=0x7f0901fc;
    public static final int truck_order_show_truck_body_goodsinfo_op=0x7f0901fd;
    public static final int truck_source_show_truck_body_truckInfo_price_hint=0x7f090132;


    //下拉刷新文字string
        public static final int pull_to_refresh_pull_label           = 0x7f090258;
        public static final int pull_to_refresh_refreshing_label     = 0x7f09025a;
        public static final int pull_to_refresh_release_label        = 0x7f090259;
        public static final int pull_to_refresh_tap_label      = 0x7f09025b;

        //下请刷新动画string
        public static final int xlistview_footer_hint_normal = 0x7f090256;
        public static final int xlistview_footer_hint_ready = 0x7f090257;
        public static final int xlistview_header_hint_loading = 0x7f090254;
        public static final int xlistview_header_hint_normal = 0x7f090252;
        public static final int xlistview_header_hint_ready = 0x7f090253;
        public static final int xlistview_header_last_time = 0x7f090255;



    public static final int wait_fragment_default=0x7f090251;
    public static final int query=0x7f090242;
    public static final int publish_goods_ok=0x7f090176;

    public static final int publish_goods_body_destination_txt_hint=0x7f090175;

    public static final int refresh=0x7f090246;
    public static final int publish_fragment_title=0x7f090085;

    public static final int priced_people=0x7f09021a;
    public static final int priced_people_null_text=0x7f09021b;
    public static final int priced_people_item_order=0x7f09021c;

    public static final int price_cancle=0x7f090204;
    public static final int price_ok=0x7f090205;

    public static final int price_title=0x7f090206;

    public static final int price_price=0x7f090207;

    //省份城市年月日时间控件按钮
    public static final int time_cancle=0x7f0900a9;
    public static final int time_ok=0x7f0900aa;



    //产品规格
    public static final int unit_money=0x7f09024b ;//金额单位
    public static final int unit_price=0x7f09024c ;//金额单位
    public static final int unit_weight=0x7f09024d ;//吨位单位
    public static final int unit_space=0x7f09024e ;//体积单位
    public static final int unit_length=0x7f09024f ;//长度单位
    public static final int unit_truck=0x7f090250 ;//车辆单位




        public static final int umeng_example_home_btn_plus=0x7f09028e ;


        public static final int umeng_socialize_network_break_alert=0x7f09025c ;
        public static final int umeng_socialize_comment=0x7f09025d;
        public static final int umeng_socialize_comment_detail=0x7f09025e;
        public static final int umeng_socialize_back=0x7f09025f;
        public static final int umeng_socialize_near_At=0x7f090260;
        public static final int umeng_socialize_friends=0x7f090261;
        public static final int umeng_socialize_send=0x7f090262;
        public static final int umeng_socialize_tip_blacklist=0x7f090263;
        public static final int umeng_socialize_tip_loginfailed=0x7f090264;
        public static final int umeng_socialize_msg_sec=0x7f090265;
        public static final int umeng_socialize_msg_min=0x7f090266;
        public static final int umeng_socialize_msg_hor=0x7f090267;
        public static final int umeng_socialize_ucenter_login_title_guide=0x7f090268;
        public static final int umeng_socialize_ucenter_login_title_platform=0x7f090269;
        public static final int umeng_socialize_login_qq=0x7f09026b;
        public static final int umeng_socialize_share_content=0x7f09026a;
        public static final int umeng_socialize_login=0x7f09026c;
        public static final int umeng_socialize_text_choose_account=0x7f09026d;
        public static final int umeng_socialize_text_authorize=0x7f09026e;
        public static final int umeng_socialize_text_unauthorize=0x7f09026f;
        public static final int umeng_socialize_text_ucenter=0x7f090270;
        public static final int umeng_socialize_text_login_fail=0x7f090271;
        public static final int umeng_socialize_text_comment_hint=0x7f090272;
        public static final int umeng_socialize_text_friend_list=0x7f090273;
        public static final int umeng_socialize_text_visitor=0x7f090274;
        public static final int umeng_socialize_text_tencent_no_connection=0x7f090275;
        public static final int umeng_socialize_text_tencent_version_no_match=0x7f090277;

        public static final int umeng_socialize_text_tencent_oauth_login_fail=0x7f090276;

        public static final int umeng_socialize_text_tencent_no_install=0x7f090278;


        public static final int umeng_socialize_text_waitting=0x7f090279;
        public static final int umeng_socialize_text_waitting_weixin=0x7f09027a ;
        public static final int umeng_socialize_text_waitting_weixin_circle=0x7f09027b;


        public static final int umeng_socialize_text_waitting_yixin=0x7f09027c;


        public static final int umeng_socialize_text_waitting_yixin_circle=0x7f09027d ;
        public static final int umeng_socialize_text_waitting_qq=0x7f09027e ;
        public static final int umeng_socialize_text_waitting_qzone=0x7f09027f ;
        public static final int umeng_socialize_text_waitting_redirect=0x7f090280 ;
        public static final int umeng_socialize_text_waitting_message=0x7f090281 ;
        public static final int umeng_socialize_text_loading_message=0x7f090282 ;
        public static final int umeng_socialize_text_tencent_key=0x7f090283 ;
        public static final int umeng_socialize_text_wenxin_fav=0x7f090284 ;
        public static final int umeng_socialize_text_sina_key=0x7f090285 ;
        public static final int umeng_socialize_text_qq_key=0x7f090286;
        public static final int umeng_socialize_text_qq_zone_key=0x7f090287;
        public static final int umeng_socialize_text_renren_key=0x7f090288;

    public static final int  umeng_socialize_text_waitting_share  = 0x7f09028f;
    public static final int  umeng_socialize_content_hint  = 0x7f090290;

    public static final int umeng_socialize_cancel_btn_str  = 0x7f090291;
    public static final int umeng_socialize_send_btn_str  = 0x7f090292;
    public static final int umeng_socialize_img_des  = 0x7f090293;

    public static final int umeng_socialize_mail  = 0x7f090295;
    public static final int umeng_socialize_share  = 0x7f090294;
    public static final int umeng_socialize_sina  = 0x7f090297;
    public static final int umeng_socialize_sms  = 0x7f090296;
    public static final int umeng_socialize_text_douban_key  = 0x7f090289;
    public static final int umeng_socialize_text_weixin_key  = 0x7f09028a;
    public static final int umeng_socialize_text_weixin_circle_key  = 0x7f09028b;
    public static final int umeng_socialize_text_weixin_fav_key  = 0x7f09028c;
    public static final int umeng_socialize_text_add_custom_platform  = 0x7f09028d;

    public static final int umeng_socialize_text_yixin_key  = 0x7f090298;
    public static final int umeng_socialize_text_yixincircle_key  = 0x7f090299;
    public static final int umeng_socialize_text_ydnote_key  = 0x7f09029c;
    public static final int umeng_socialize_text_evernote_key  = 0x7f09029b;
    public static final int umeng_socialize_text_facebook_key  = 0x7f09029d;
    public static final int umeng_socialize_text_twitter_key  = 0x7f09029e;
    public static final int umeng_socialize_text_instagram_key  = 0x7f09029f;
    public static final int umeng_socialize_text_pinterest_key  = 0x7f0902a0;
    public static final int umeng_socialize_text_pocket_key  = 0x7f0902a1;
    public static final int umeng_socialize_text_linkedin_key  = 0x7f0902a2;

    public static final int umeng_socialize_text_line_key  = 0x7f0902a5;
    public static final int umeng_socialize_text_flickr_key  = 0x7f0902a6;
    public static final int umeng_socialize_text_tumblr_key  = 0x7f0902a7;
    public static final int umeng_socialize_text_alipay_key  = 0x7f0902a8;
    public static final int umeng_socialize_text_kakao_key  = 0x7f0902a9;
    public static final int umeng_socialize_text_googleplus_key  = 0x7f0902aa;
    public static final int umeng_socialize_text_laiwangdynamic_key  = 0x7f09029a;
    public static final int umeng_socialize_text_whatsapp_key  = 0x7f0902a4;

    public static final int umeng_socialize_text_foursquare_key  = 0x7f0902a3;
    }

    public static final class style {
        public static final int MyDialogStyle = 0x7f080000;
        public static final int AppBaseTheme  = 0x7f080001;
        public static final int AppTheme      = 0x7f080002;
        public static final int ConfirmBottom = 0x7f080004;
        public static final int ConfirmBottomDisabled = 0x7f080005;
        public static final int SingleButton = 0x7f080003;
        public static final int ACPLDialog = 0x7f080006;

        //umeng主题
        public static final int umeng_socialize_popup_dialog_anim             =  0x7f08000a;
        public static final int umeng_socialize_popup_dialog                  =  0x7f08000b;
        public static final int umeng_socialize_dialog_animations             =  0x7f08000c;
        public static final int umeng_socialize_dialog_anim_fade              =  0x7f08000d;
        public static final int Theme_UMDialog                                =  0x7f08000f;
        public static final int Theme_UMDefault                               =  0x7f080010;
        public static final int umeng_socialize_divider                       =  0x7f080011;
        public static final int umeng_socialize_list_item                     =  0x7f080012;
        public static final int umeng_socialize_edit_padding                  =  0x7f080013;
        public static final int umeng_socialize_shareboard_animation          =  0x7f08000e;

        public static final int umeng_socialize_action_bar_itemlayout         =  0x7f080007;
        public static final int umeng_socialize_action_bar_item_im            =  0x7f080008;
        public static final int umeng_socialize_action_bar_item_tv            =  0x7f080009;
    }

}
