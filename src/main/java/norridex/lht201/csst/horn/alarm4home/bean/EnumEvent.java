/*
 * Gives each event name an int code and turns codes back into constants. intMapValue scans the
 * constants in declaration order and returns the first whose code matches, falling back to
 * NoEvent. getInt and getEventCode return the same stored code. Because NoEvent has 40000 and is
 * also the fallback, a caller cannot tell code 40000 from an unknown code.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

public enum EnumEvent {
	NoEvent(40000),
	UserLoginEvent(40001),
	SyncAccountEvent(40002),
	GetPlantEzvizTokeyEvent(40003),
	CheckVerificationCode(40004),
	/**
	 * Codes are not in declaration order, such as 40062 here and 40065 further down; lookups do
	 * not depend on order except for duplicate codes.
	 */
	CheckForgetVerificationCode(40062),
	GetVerificationEvent(40005),
	GetForgetVerificationEvent(40006),
	GetAllDeviceListEvent(40007),
	GetEzDeviceInfo(40008),
	UpdateDeviceList(40009),
	GetShareDeviceList(40010),
	GetDeviceList(40011),
	InquiryEZCameraInfoSuccess(40013),
	InquiryEZCameraInfoFail(40014),
	AddEzDeviceSuccess(40015),
	AddEzDeviceFail(40016),
	FindDeviceEvent(40017),
	FindDeviceLost(40018),
	FindDeviceError(40019),
	/**
	 * Codes are not unique: 120024 is used twice. intMapValue returns the first one declared, so
	 * reordering constants changes which one a lookup returns.
	 */
	FindDeviceError120012(120012 ),
	FindDeviceError120022(120022 ),
	FindDeviceResult120020(120020),
	FindDeviceResult120002(120002),
	AddEzDeviceFailCode120024(120024),



	FindDeviceError20012(20012 ),
	FindDeviceResult20020(20020),
	FindDeviceResult120029(120029),
	/**
	 * Never returned by intMapValue: AddEzDeviceFailCode120024 has the same code and is declared
	 * earlier.
	 */
	FindDeviceResult120024(120024),
	FindDeviceResult120023(120023),
	FindDeviceResult10000(10000),

	DelDeviceSuccess(40020),
	DelDeviceFail(40021),
	WiFiSetSuccess(40022),
	PLATRegisterSuccess(40023),
	AddSuccess(40024),
	AlreadlyAddState(40025),
	Normal(40026),
	LoginSuccess(40027),
	LoginFail(40028),
	GetBindPhoneVerifiCode(40029),
	GetBingEMailVerifiCode(40030),
	BindPhoneEvent(40031),
	BindEMailEvent(40032),
	Submit_Register(40033),
	Submit_ResetPass(40034),
	Secverify(40050),
	CheckSecverify(40051),
	BaseException(40035),


	GetShareDeviceListEvent(40036),
	SearchFriendEvent(40037),
	ObtainFriendEvent(40038),
	ObtainNewFriendEvent(40039),
	SearchAccountEvent(40040),
	SendRequestEvent(40041),
	AcceptFriendRequestEvent(40042),
	SubmitShareInfoEvent(40043),
	SubmitChangeShareInfo(40044),
	DelShare(40045),
	ObtainMyShare(40046),
	ObtainShareGiveMe(40047),
	AcceptShareMe(40048),
	RefuseShareMe(40049),
	GetPlantEzvizDevListEvent(40065),
	GetEzvizSMSSuccess(40052),
	GetEzvizSMSFail(40053),
	OpenEzvizServerSuccess(40054),
	OpenEzvizServerFail(40055),
	GetPlantEzTokeySuccess(40056),
	GetPlantEzDevListSuccess(40057),
	GetEzTokeyFromSelf(40058),
	GetNewEzCameraIdInfo(40059),
	UpdatePermission(40060),
	DelShareDevice(40061),
	DelFriend(40063),
	RefuseFriend(40064),



	FriendListActivity(7001),
	RenameSetActivity (7002),
	AddDeviceActivity(7003),
	PermissionSetActivity(7004),
	TimeRangeSetActivity(7005),


	Activation(8000),
	GetActivation(8001),
	GetVerificationSecretEvent(8002);


	private int mInt;
	/**
	 * Stores the code as given; nothing checks that codes are unique.
	 */
	private EnumEvent(int value) {
		mInt = value;
	}
	public int getInt() {
		return mInt;
	}
	public int getEventCode() {
		return mInt;
	}
	/**
	 * Linear scan over values(), which builds a new array on each call. Example: 40007 gives
	 * GetAllDeviceListEvent and 12345 gives NoEvent.
	 */
	public static EnumEvent intMapValue(int value) {
		EnumEvent[] enums = EnumEvent.values();

		for (EnumEvent e : enums) {
			if (value == e.getInt()) {
				return e;
			}
		}
		return getDefaultValue();

	}
	public static EnumEvent getDefaultValue() {
		return NoEvent;
	}

}
