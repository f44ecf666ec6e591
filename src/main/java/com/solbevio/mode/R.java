package com.solbevio.mode;

public final class R {
	
	public final static class string{
		public static final int app_name=0x7f060068;

		public static final int add=0x7f060066;

		public static final int loginWelcome=0x7f0600c4;

		public static final int loginPasswordHint=0x7f0600b9;

		public static final int loginPhoneHint=0x7f0600ba;

		public static final int loginEmailHint=0x7f0600b1;

		public static final int loginRegisterAgreementHint=0x7f0600be;

		public static final int loginThirdLogin=0x7f0600c2;

		public static final int loginForgetPassword=0x7f0600b3;

		public static final int login=0x7f0600af;

		public static final int loginGetVerif=0x7f0600b4;

		public static final int loginResetPassword=0x7f0600bf;

		public static final int loginVerifHind=0x7f0600c3;

		public static final int loginNewPasswordHind=0x7f0600b6;

		public static final int loginPhoneNumberTip=0x7f0600bb;

		public static final int loginEmailNumberTip=0x7f0600b2;

		public static final int loginAccountEmptyTip=0x7f0600b0;

		public static final int loginPwdTip=0x7f0600bd;
		
		public static final int loginPwdDifferentTip=0x7f0600bc;
		public static final int loginLengthLimitTip=0x7f0600b5;
		
		public static final int loginResetSucceed=0x7f0600c0;

		public static final int loginSureNewPasswordHind=0x7f0600c1;
		public static final int loginNoNetworkTip=0x7f0600b7;

		public static final int loginOldPasswrodHint=0x7f0600b8;
		
		public static final int send=0x7f0600ed;

		public static final int register=0x7f0600e6;
		
		public static final int finish=0x7f0600ac;
		public static final int keyback=0x7f0600ae;
		
		public static final int registerExist=0x7f0600e7;

		public static final int registerVerificationCodeTip=0x7f0600e9;
		
		public static final int registerNoRegister=0x7f0600e8;

		public static final int mainStatistics=0x7f0600cf;

		public static final int mainDeviceList=0x7f0600c9;

		public static final int mainSetting=0x7f0600cd;
		
		public static final int mainOnline=0x7f0600cc;

		public static final int mainOffineing=0x7f0600cb;
		
		public static final int mainSwitchOff=0x7f0600d2;
		
		public static final int mainSwitchAlarm=0x7f0600d1;
		public static final int mainSwitchOffine=0x7f0600d3;
		
		public static final int mainSwitchOn=0x7f0600d4;
		
		public static final int mainSwitch=0x7f0600d0;
		
		public static final int mainSocker=0x7f0600ce;
		
		public static final int mainTiming=0x7f0600d5;

		public static final int mainDayConsumeElec=0x7f0600c8;
		
		public static final int mainDeviceOffineTip=0x7f0600ca;
		
	    public static final int mainAirPartner=0x7f0600c6;
		
		public static final int mainAppSubject=0x7f0600c7;
		
		public static final int mainAddFacility=0x7f0600c5;

		public static final int mainTitle=0x7f0600d6;
		
		public static final int cancel=0x7f060069;
		
		public static final int upgrade=0x7f060160;
		
		public static final int versionNew=0x7f060161;
		
		public static final int settingDefautNick=0x7f060102;
		
		public static final int settingPhotograph=0x7f060111;
		
		public static final int settingPhotoAlbumSelect=0x7f060110;
		
		public static final int settingWelcomeUser=0x7f060122;
		
		public static final int settingAccount=0x7f0600ee;
		
		public static final int settingWechat=0x7f060121;
		
		public static final int settingQQ=0x7f060112;
		
		public static final int settingSina=0x7f06011a;
		
		public static final int settingBinded=0x7f0600fd;
		
		public static final int settingBind=0x7f0600fc;
		
		public static final int settingThirdBind=0x7f06011c;
		
		public static final int settingUnBind=0x7f06011d;
		
		public static final int settingPassword=0x7f06010f;
		
		public static final int settingAgreement=0x7f0600f1;
		
		public static final int settingAppDown=0x7f0600f2;
		
		public static final int settingAppDownTip=0x7f0600f6;
		
		public static final int settingAppDownStart=0x7f0600f5;
		
		public static final int settingAppDownComplete=0x7f0600f3;
		
		public static final int settingAppDownFailed=0x7f0600f4;
		
		public static final int settingLogOut=0x7f06010c;
		
		public static final int settingDevice=0x7f060104;
		
		public static final int settingAppUpdateNotice=0x7f0600f8;
		
		public static final int settingAppUpdateTestHas=0x7f0600f9;
		
		public static final int settingAppUpdateYes=0x7f0600fb;
		
		public static final int settingAppUpdateNo=0x7f0600f7;
		
		public static final int settingAppUpdateTime=0x7f0600fa;
		
		public static final int settingFeedback=0x7f060107;
		
		public static final int settingFeedbackTip=0x7f060108;
		
		public static final int settingFeedbackTip1=0x7f060109;
		
		public static final int settingSamPwdTip=0x7f060116;
		
		public static final int settingAddDevice=0x7f0600ef;
		public static final int settingShareDevice=0x7f060118;
		
		public static final int settingDeviceNo=0x7f060106;
		public static final int settingAddDeviceHint=0x7f0600f0;
		public static final int settingFindDeviceHint=0x7f06010a;
		public static final int settingConnectWLAN=0x7f0600ff;
		public static final int settingWifiPasswrodHint=0x7f060123;
		
		public static final int settingStartScan=0x7f06011b;
		
		public static final int settingConnecting=0x7f060100;
		
		public static final int settingConnectingHint=0x7f060101;
		
		public static final int settingConnectSucceed=0x7f0600fe;

		public static final int settingDeviceConnect=0x7f060105;

		public static final int settingResetSuccess=0x7f060114;
		public static final int settingDeleteDevice=0x7f060103;
		public static final int settingShareFriendHint=0x7f060119;
		public static final int settingUnderstandHint=0x7f06011e;
		public static final int settingResigterAccountHint=0x7f060115;
		public static final int settingMACNo=0x7f06010d;

		public static final int settingNext=0x7f06010e;
		public static final int settingResetDeviceHint=0x7f060113;
		public static final int settingFirstPage=0x7f06010b;
		public static final int settingScanDevice=0x7f060117;
		public static final int settingUpdateHeader=0x7f06011f;
		public static final int settingUpdateNickName=0x7f060120;
		public static final int timingSetting=0x7f060153;
		public static final int timingAdd=0x7f060139;
		public static final int timingOpen=0x7f06014e;
		public static final int timingClose=0x7f06013e;
		public static final int timingWeekday=0x7f06015b;
		public static final int timingWeekend=0x7f06015c;
		public static final int timingEveryday=0x7f060145;
		public static final int timingWorkday=0x7f06015d;
		
	 	public static final int	timingMonday	=			0x7f06014c;
		public static final int	timingTuesday	=				0x7f060159;
		public static final int	timingWednesday	=			0x7f06015a;
		public static final int	timingThursday	=			0x7f060157;
		public static final int	timingFriday	=				0x7f060148;
		public static final int	timingSaturday	=			0x7f060151;
		public static final int timingCustom	=				0x7f060142;
		public static final int timingOpenTime =				0x7f06014f;
		public static final int timingColseTime =				0x7f06013f;
		public static final int	timingTimeSetting=				0x7f060158;
		public static final int	timingAddTiming  =				0x7f06013a;
		public static final int	timingEditTime   =				0x7f060144;
		public static final int	timingNotStart    =				0x7f06014d;
		public static final int	timingAlreadOpen    =			0x7f06013d;
		public static final int	timingAlreadClose    =			0x7f06013c;
		public static final int	timingThirtyMinute   =			0x7f060156;
		public static final int	timingFortyFiveMinute   =		0x7f060147;
		public static final int	timingSixty   =					0x7f060154;
		public static final int	timingHour    =					0x7f060149;
		public static final int	timingMin    =					0x7f06014a;
		public static final int	timingCountDonw    =			0x7f060140;
		public static final int	timingMinute    =				0x7f06014b;
		public static final int	timingSave    =					0x7f060152;
		public static final int	timingAfterClose    =			0x7f06013b;
		public static final int	timingStateChoose    =			0x7f060155;
		public static final int	timingCountDonwSetting    =		0x7f060141;
		public static final int	timingCustomTime    =			0x7f060143;
		public static final int	timingRepeatRound    =			0x7f060150;
		public static final int	timingExecutiveOne     =		0x7f060146;
		
		
		public static final int statistics =					0x7f060132;
		public static final int statisticsPower =				0x7f060135;
		public static final int statisticsPowerDetails =		0x7f060136;
		public static final int statisticsDay =					0x7f060133;
		public static final int statisticsWeek =				0x7f060137;
		public static final int statisticsMonth =				0x7f060134;
		public static final int statElecNumber =				0x7f06012e;
		public static final int statElecUnit =				0x7f06012f;
		public static final int statWeekUserElec =				0x7f060131;
		public static final int statMonthUserElec =				0x7f060130;
		public static final int statDayUserElec =				0x7f06012d;
		
		public static final int tokenTitle =				0x7f06015f;
		public static final int tokenTip =				0x7f06015e;
		
		public static final int accountChangeNickTip =		0x7f060065;
		public static final int affirm =				0x7f060067;
		public static final int delete =				0x7f06006a;
		public static final int sure =				0x7f060138;
		public static final int handlerUpgrading =		0x7f0600ad;
		
		public static final int myDeviceAirCommon =		0x7f0600d8;
		public static final int myDeviceAirMetering =		0x7f0600d9;
		public static final int myDeviceAliName =		0x7f0600da;
		public static final int myDeviceDeleteHint =		0x7f0600db;
		public static final int myDeviceFind =			0x7f0600dc;
		public static final int myDevicePhysicAddress =	0x7f0600dd;
		public static final int myDeviceRestartBind =		0x7f0600de;
		public static final int myDeviceSockerCommon =		0x7f0600df;
		public static final int myDeviceSockerMetering =	0x7f0600e0;
		public static final int myDeviceWlanPwdTip =		0x7f0600e1;
		
		public static final int pull_to_refresh =		0x7f0600e2;
		public static final int release_to_refresh =		0x7f0600ea;
		public static final int refreshing =			0x7f0600e5;
		
		public static final int multi_share =			0x7f0600d7;
		public static final int qq =				0x7f0600e3;
		public static final int qzone =				0x7f0600e4;
		public static final int select_a_friend =		0x7f0600eb;
		public static final int select_one_plat_at_least =	0x7f0600ec;
		public static final int shake2share =			0x7f060124;
		public static final int share =				0x7f060125;
		public static final int share_canceled =		0x7f060126;
		public static final int share_completed =		0x7f060127;
		public static final int share_failed =			0x7f060128;
		public static final int share_text =			0x7f060129;
		public static final int share_to =			0x7f06012a;
		public static final int sharing =			0x7f06012b;
		public static final int sinaweibo =			0x7f06012c;
		public static final int wechat =			0x7f060162;
		public static final int wechatmoments =			0x7f060163;
		
	
		public static final int	err_nodefine =							0x7f0600ab;
	
		public static final int	err_1993 =	0x7f06006c;
		public static final int	err_1999=												0x7f06006d;
		public static final int	err404=												0x7f06006b;
	
	
	
		public static final int	err_3000=												0x7f06006e;
		public static final int	err_3001=												0x7f06006f;
		public static final int	err_3002=												0x7f060070;
		public static final int	err_3003=												0x7f060071;
		public static final int	err_3004=												0x7f060072;
		
		public static final int	err_3005=												0x7f060073;
		public static final int	err_3006=												0x7f060074;
		public static final int	err_3007=												0x7f060075;
		public static final int	err_3008=												0x7f060076;
		public static final int	err_3009=												0x7f060077;
		public static final int	err_3010=												0x7f060078;
		public static final int	err_3011=												0x7f060079;
		public static final int	err_3012=												0x7f06007a;
		public static final int	err_3013=												0x7f06007b;
		public static final int	err_3014=												0x7f06007c;
		public static final int	err_3015=												0x7f06007d;
		
		
		
		public static final int	err_3501=												0x7f06007e;
		public static final int	err_3502=												0x7f06007f;
		public static final int	err_3503=												0x7f060080;
		public static final int	err_3504=												0x7f060081;
		public static final int	err_3505=												0x7f060082;
		public static final int	err_3506=												0x7f060083;
		public static final int	err_3507=												0x7f060084;
		public static final int	err_3508=												0x7f060085;
		public static final int	err_3509=												0x7f060086;
		public static final int	err_3510=												0x7f060087;
		public static final int	err_3511=												0x7f060088;
		public static final int	err_3512=												0x7f060089;
		 public static final int	err_3514=												0x7f06008a;
		public static final int	err_3515=												0x7f06008b;
		public static final int	err_3516=												0x7f06008c;
		public static final int	err_3517=												0x7f06008d;
		public static final int	err_3518=												0x7f06008e;
		
		
		
		
		
		public static final int	err_3601=												0x7f06008f;
		public static final int	err_3602=												0x7f060090;
		public static final int	err_3603=												0x7f060091;
		public static final int	err_3604=												0x7f060092;
		public static final int	err_3605=												0x7f060093;
		public static final int	err_3606=												0x7f060094;
		public static final int	err_3801=												0x7f060095;
		public static final int	err_3802=												0x7f060096;
		public static final int	err_3803=												0x7f060097;
		public static final int	err_3804=												0x7f060098;
		public static final int	err_3805=												0x7f060099;
		public static final int	err_3806=												0x7f06009a;
		public static final int	err_3807=												0x7f06009b;
		public static final int	err_3808=												0x7f06009c;
		public static final int	err_3809=												0x7f06009d;
		public static final int	err_3810=												0x7f06009e;
		public static final int	err_3811=												0x7f06009f;

																										
		public static final int	err_3812=												0x7f0600a0;
		public static final int	err_3813=												0x7f0600a1;
		public static final int	err_3814=												0x7f0600a2;
		public static final int	err_3815=												0x7f0600a3;
		public static final int	err_3816=												0x7f0600a4;
		public static final int	err_3817=												0x7f0600a5;
		public static final int	err_3818=												0x7f0600a6;
		public static final int	err_3819=												0x7f0600a7;
		public static final int	err_3820=												0x7f0600a8;
		public static final int	err_3821=												0x7f0600a9;
		public static final int	err_3822=												0x7f0600aa;
	}
	
	public static final class mipmap{
		public static final int about_me=0x7f030000;
		public static final int add_timing_check_icon=0x7f030001;
		public static final int air_icon=0x7f030002;
		public static final int back=0x7f030003;
		public static final int back_press=0x7f030004;
		public static final int camera_press_icon=0x7f030005;
		public static final int check_down_icon=0x7f030006;
		public static final int connect_ok_icon=0x7f030007;
		public static final int connet_wifi_bg=0x7f030008;
		public static final int count_donw_icon=0x7f030009;
		public static final int crop_off=0x7f03000a;
		public static final int crop_on=0x7f03000b;
		public static final int delete_device_icon=0x7f03000c;
		public static final int delete_netwok_kv_icon=0x7f03000d;
		public static final int device_connet_icon=0x7f03000e;
		public static final int device_icon=0x7f03000f;
		public static final int device_tag_icon=0x7f030010;
		public static final int device_text_img=0x7f030011;
		public static final int down_icon=0x7f030012;
		public static final int dynamic_default_icon=0x7f030013;
		public static final int dynamic_press_icon=0x7f030014;
		public static final int edit_close=0x7f030015;
		public static final int edit_device_icon=0x7f030016;
		public static final int edit_icon=0x7f030017;
		public static final int edit_ok=0x7f030018;
		public static final int elec_iocn=0x7f030019;
		public static final int find_default_icon=0x7f03001a;
		public static final int find_press_icon=0x7f03001b;
		public static final int first_page_icon=0x7f03001c;
		public static final int gray_close_icon=0x7f03001d;
		public static final int guide_no_select=0x7f03001e;
		public static final int guide_select=0x7f03001f;
		public static final int help_icon=0x7f030020;
		public static final int ic_default_adimage=0x7f030021;
		public static final int ic_launcher=0x7f030022;
		public static final int left_icon=0x7f030023;
		public static final int loading_dialog_anin_img=0x7f030024;
		public static final int loading_dialog_bg=0x7f030025;
		public static final int location=0x7f030026;
		public static final int logo=0x7f030027;
		public static final int main_color_close=0x7f030028;
		public static final int me_default_icon=0x7f030029;
		public static final int me_press_icon=0x7f03002a;
		public static final int menu_icon=0x7f03002b;
		public static final int money_icon=0x7f03002c;
		public static final int more_icon=0x7f03002d;
		public static final int no_meal_icon=0x7f03002e;
		public static final int order_icon=0x7f03002f;
		public static final int pay_success_gou=0x7f030030;
		public static final int photo_default_dialog_bg=0x7f030031;
		public static final int porfile_normal_icon=0x7f030032;
		public static final int qq_nor=0x7f030033;
		public static final int qq_sel=0x7f030034;
		public static final int remind_switch_off=0x7f030035;
		public static final int remind_switch_on=0x7f030036;
		public static final int remind_switch_thumb=0x7f030037;
		public static final int right_icon=0x7f030038;
		public static final int role_head_default=0x7f030039;
		public static final int search_icon=0x7f03003a;
		public static final int setting_account_icon=0x7f03003b;
		public static final int setting_account_press_icon=0x7f03003c;
		public static final int setting_add_device_bg=0x7f03003d;
		public static final int setting_agreement_icon=0x7f03003e;
		public static final int setting_agreement_press_icon=0x7f03003f;
		public static final int setting_device_icon=0x7f030040;
		public static final int setting_device_press_icon=0x7f030041;
		public static final int setting_edit_icon=0x7f030042;
		public static final int setting_feedback_icon=0x7f030043;
		public static final int setting_feedback_press_icon=0x7f030044;
		public static final int setting_first_icon=0x7f030045;
		public static final int setting_first_press_icon=0x7f030046;
		public static final int share_pyq=0x7f030047;
		public static final int share_qq=0x7f030048;
		public static final int share_wechat=0x7f030049;
		public static final int share_weibo=0x7f03004a;
		public static final int share_zone=0x7f03004b;
		public static final int socket_icon=0x7f03004c;
		public static final int splash_backgroud=0x7f03004d;
		public static final int ssdk_auth_title_back=0x7f03004e;
		public static final int ssdk_back_arr=0x7f03004f;
		public static final int ssdk_logo=0x7f030050;
		public static final int ssdk_oks_classic_alipay=0x7f030051;
		public static final int ssdk_oks_classic_bluetooth=0x7f030052;
		public static final int ssdk_oks_classic_check_checked=0x7f030053;
		public static final int ssdk_oks_classic_check_default=0x7f030054;
		public static final int ssdk_oks_classic_douban=0x7f030055;
		public static final int ssdk_oks_classic_dropbox=0x7f030056;
		public static final int ssdk_oks_classic_email=0x7f030057;
		public static final int ssdk_oks_classic_evernote=0x7f030058;
		public static final int ssdk_oks_classic_facebook=0x7f030059;
		public static final int ssdk_oks_classic_facebookmessenger=0x7f03005a;
		public static final int ssdk_oks_classic_flickr=0x7f03005b;
		public static final int ssdk_oks_classic_foursquare=0x7f03005c;
		public static final int ssdk_oks_classic_googleplus=0x7f03005d;
		public static final int ssdk_oks_classic_instagram=0x7f03005e;
		public static final int ssdk_oks_classic_instapaper=0x7f03005f;
		public static final int ssdk_oks_classic_kaixin=0x7f030060;
		public static final int ssdk_oks_classic_kakaostory=0x7f030061;
		public static final int ssdk_oks_classic_kakaotalk=0x7f030062;
		public static final int ssdk_oks_classic_laiwang=0x7f030063;
		public static final int ssdk_oks_classic_laiwangmoments=0x7f030064;
		public static final int ssdk_oks_classic_line=0x7f030065;
		public static final int ssdk_oks_classic_linkedin=0x7f030066;
		public static final int ssdk_oks_classic_mingdao=0x7f030067;
		public static final int ssdk_oks_classic_pinterest=0x7f030068;
		public static final int ssdk_oks_classic_pocket=0x7f030069;
		public static final int ssdk_oks_classic_qq=0x7f03006a;
		public static final int ssdk_oks_classic_qzone=0x7f03006b;
		public static final int ssdk_oks_classic_renren=0x7f03006c;
		public static final int ssdk_oks_classic_shortmessage=0x7f03006d;
		public static final int ssdk_oks_classic_sinaweibo=0x7f03006e;
		public static final int ssdk_oks_classic_tencentweibo=0x7f03006f;
		public static final int ssdk_oks_classic_tumblr=0x7f030070;
		public static final int ssdk_oks_classic_twitter=0x7f030071;
		public static final int ssdk_oks_classic_vkontakte=0x7f030072;
		public static final int ssdk_oks_classic_wechat=0x7f030073;
		public static final int ssdk_oks_classic_wechatfavorite=0x7f030074;
		public static final int ssdk_oks_classic_wechatmoments=0x7f030075;
		public static final int ssdk_oks_classic_whatsapp=0x7f030076;
		public static final int ssdk_oks_classic_yixin=0x7f030077;
		public static final int ssdk_oks_classic_yixinmoments=0x7f030078;
		public static final int ssdk_oks_classic_youdao=0x7f030079;
		public static final int ssdk_oks_ptr_ptr=0x7f03007a;
		public static final int ssdk_title_div=0x7f03007b;
		public static final int swich_off_bg=0x7f03007c;
		public static final int swich_off_icon=0x7f03007d;
		public static final int swich_on_bg=0x7f03007e;
		public static final int swich_on_icon=0x7f03007f;
		public static final int swich_ripple=0x7f030080;
		public static final int toggle_btn_checked=0x7f030081;
		public static final int toggle_btn_unchecked=0x7f030082;
		public static final int transpar_bg=0x7f030083;
		public static final int trend_default_icon=0x7f030084;
		public static final int trend_press_icon=0x7f030085;
		public static final int up_icon=0x7f030086;
		public static final int wechat_nor=0x7f030087;
		public static final int wechat_sel=0x7f030088;
		public static final int weibo_nor=0x7f030089;
		public static final int weibo_sel=0x7f03008a;
		public static final int weight_1=0x7f03008b;
		public static final int weight_2=0x7f03008c;
		public static final int weight_3=0x7f03008d;
		public static final int weight_4=0x7f03008e;
		public static final int white_share_icon=0x7f03008f;
		public static final int wifi_icon=0x7f030090;
		public static final int wthile_more_icon=0x7f030091;
		public static final int zhinan_icon=0x7f030092;
	}
	public static final class color{
		public static final int adddevice_bg=0x7f0b0006;
		public static final int black_text=0x7f0b000b;
		public static final int gray_bg=0x7f0b001a;
		public static final int gray_text=0x7f0b001b;
		public static final int login_agreementColor=0x7f0b0020;
		public static final int main_color=0x7f0b0021;
		public static final int main_color_gray=0x7f0b0022;
		public static final int main_color_press=0x7f0b0023;
		public static final int main_state_offline=0x7f0b0024;
		public static final int main_state_online=0x7f0b0025;
		public static final int main_swich_off_bg=0x7f0b0026;
		public static final int main_tab_text_color=0x7f0b0027;
		public static final int maincolor_line_color=0x7f0b0028;
		public static final int setting_bindQQColor=0x7f0b0043;
		public static final int setting_bindSinaColor=0x7f0b0044;
		public static final int setting_bindWechatColor=0x7f0b0045;
		public static final int setting_sinaPressColor=0x7f0b0046;
		public static final int setting_wechatPressColor=0x7f0b0047;
		public static final int statistics_textColor=0x7f0b0048;
		public static final int statistics_yinColor=0x7f0b0049;
		public static final int switch_no_check=0x7f0b004a;
		public static final int transparent=0x7f0b004f;
		public static final int white=0x7f0b0050;
		public static final int white_line_color=0x7f0b0051;
		public static final int white_press=0x7f0b0052;
	}
}
