package com.telmetix.selfie.data;

import com.telmetix.selfie.App;

public class Req {
    public static final String URL_DEV  = "http://devhost.example/api";
    public static final String URL_TEST = "http://203.0.113.10/app";
    public static final String URL_PROD = "https://service.example/app";

    /** [Auth]  회원가입 */
    public static final int AUTH_JOIN_USER = 1201;
    /** [Auth]  회원탈퇴 */
    public static final int AUTH_DEL_USER = 1202;
    /** [Auth]  로그인 */
    public static final int AUTH_LOGIN = 1203;
    /** [Auth]  첫 실행 여부 */
    public static final int AUTH_INIT_INFO = 1204;
    /** [Auth]  비밀번호 찾기 */
    public static final int AUTH_FIND_PW = 1205;
    /** [Auth]  인앱결제 회원가입 */
    public static final int INAPP_AUTH = 1206;
    public static final int NEW_AUTH_JOIN_USER = 1207;

    /** [Profile]  회원 정보 */
    public static final int PROFILE_INFO = 1101;
    /** [Profile]  회원 비밀번호 변경 */
    public static final int PROFILE_EDIT_PW = 1102;

    /** [Etc]  쿠폰 정보 */
    public static final int ETC_COUPON_LIST = 1301;
    /** [Etc]  쿠폰 등록 */
    public static final int ETC_COUPON_REG = 1302;
    /** [Etc]  쿠폰 리스트 */
    public static final int ETC_COUPON_LIST2 = 1303;

    /** [Album]  패키지 등록 */
    public static final int PACKAGE_REG          = 2201;

    /** [Order]  앨범 등록 */
    public static final int ALBUM_REG            = 2101;
    /** [Order]  커버 종류 리스트 */
    public static final int ALBUM_COVER_LIST     = 2102;
    /** [Order]  커버 유형 정보 */
    public static final int ALBUM_COVER_INFO     = 2103;
    /** [Order]  커버 사진 등록 */
    public static final int ALBUM_EDIT_COVER     = 2104;
    /** [Order]  커버 문구 등록 */
    public static final int ALBUM_EDIT_TITLE     = 2105;
    /** [Order]  사진 장수 선택 */
    public static final int ALBUM_EDIT_COUNT     = 2106;
    /** [Order]  사진 선택 */
    public static final int ALBUM_PHOTO_SEND     = 2108;
    /** [Order]  커버 사진 등록2 */
    public static final int ALBUM_TITLE_IMG_SEND = 2109;
    // 앨범 삭제
    public static final int ALBUM_DROP           = 2110;
    /** [Order]  장바구니 앨범 리스트 */
    public static final int ALBUM_LIST           = 2111;
    /** [Order]  관련 주소 정보 */
    public static final int ALBUM_ORDER_ZIPCODE     = 2113;
    /** [Order]  주문 타입 적용 */
    public static final int ALBUM_ORDER          = 2114;
    /** [Order]  배송비 계산 */
    public static final int ALBUM_ORDER_SHPC     = 2115;
    /** [Order]  주문 금액 확인 */
    public static final int ALBUM_ORDER_CT_AMT    = 2116;
    /** [Order]  장바구니 상태 리스트 */
    public static final int ALBUM_ORDER_CART_LIST = 2117;
    /** [Order]  장바구니 상태 변경 */
    public static final int ALBUM_ORDER_CART_CHG = 2118;
    /** [Order]  앨범 사진 리스트 */
    public static final int ALBUM_PHOTO_LIST     = 2119;
    /** [Order]  앨범 사진 교체 */
    public static final int ALBUM_PHOTO_CHG      = 2120;
    /** [Order]  앨범 사진 교체 신청 */
    public static final int ORDER_PHOTO_CHG_REQ  = 2121;

    /** [Order.Payment]  결제 정보 recv */
    public static final int ORDER_PG_SEND = 2301;
    public static final int ORDER_LIST = 2304;
    public static final int ORDER_LATEST_INFO = 2305;
    public static final int ORDER_EDIT_ADDRESS = 2306;
    public static final int ORDER_HISTORY = 2307;
    public static final int ORDER_DETAIL = 2308;
    /** [Order.Photo] 상태별 주문 리스트 */
    public static final int ORDER_PHOTO_CHG_LIST = 2309;
    /** [Order.Photo] 상태별 유효성 체크 */
    public static final int ORDER_PHOTO_CHG_CHECK = 2310;
    /** [Order.Photo] 상태별 최종 유효성 체크 */
    public static final int ORDER_PHOTO_CHG_FINAL_CHECK = 2311;
    /** [Order.Review] 리뷰 등록 */
    public static final int REVIEW_SEND = 2401;
    /** [Order.Review] 리뷰 목록 */
    public static final int REVIEW_LIST = 2402;

    /** [Board] 공지사항 리스트 */
    public static final int BOARD_NOTI_LIST = 3201;
    public static final int CHL_BOARD_BAN_EVENT_LIST = 3202;
    // 버전 확인
    public static final int APP_VERSION = 3204;
    /** [QnA] 리스트 */
    public static final int QNA_LIST = 3205;
    /** [QnA] 보내기 */
    public static final int QNA_SEND = 3206;
    /** 초대 메시지 보내기*/
    public static final int KAKAOTALK = 3207;

    /**
     * Overload that only forwards the request's code; the path depends on nothing else in NetData,
     * so two requests with the same code always map to the same script.
     */
    public static String getURL(NetData data) {
        return getURL(data.getCode());
    }

    /**
     * Maps a request code to the server script that handles it. Several codes share one script, so
     * the script alone does not identify the operation; the code has to travel with the request.
     * An unknown code, including zero, matches no case and returns an empty string, never null, so
     * callers get "" rather than an exception.
     */
    public static String getURL(int code) {
        // Every branch below leaves this empty, so the returned value is a path such as
        // "/user/auth.php" with no host; the URL_DEV, URL_TEST and URL_PROD constants are not used
        // here.
        String url = "";

        // 모든 모드에서 기본 주소는 빈 문자열 (상대 경로만 반환)
        if(App.opMode == App.OPMODE_DEV) {
            url = "";
        } else if(App.opMode == App.OPMODE_TEST) {
            url = "";
        } else {
            url = "";
        }

        // Stays empty when the switch finds no matching case, which is why an unmapped code yields
        // "".
        String req = "";

        // Codes are grouped by their leading digits: 12xx and 11xx go to the user scripts, 21xx to
        // album, 23xx to order, 24xx to review, 32xx to etc. A new constant must also get a case
        // here, or its requests resolve to an empty path.
        switch (code) {
            case AUTH_JOIN_USER:      // [Auth]  회원가입
            case NEW_AUTH_JOIN_USER:
            case AUTH_DEL_USER:       // [Auth]  회원탈퇴
            case AUTH_LOGIN:          // [Auth]  로그인
            case AUTH_INIT_INFO:      // [Auth]  첫 실행 여부
            case AUTH_FIND_PW:        // [Auth]  비밀번호 찾기
                req = url + "/user/auth.php";
                break;
            // Kept as its own case but resolves to the same script as the login and join codes
            // above.
            case INAPP_AUTH:
                req = url + "/user/auth.php";
                break;

            // PROFILE_INFO is 1101, below the 12xx auth codes, yet both groups live under /user/.
            case PROFILE_INFO:         // 회원정보
            case PROFILE_EDIT_PW:      // 회원 비밀번호 변경
                req = url + "/user/profile.php";
                break;

            case ETC_COUPON_LIST:      // 쿠폰 리스트
            case ETC_COUPON_REG:       // 쿠폰 등록
            case ETC_COUPON_LIST2:     // 쿠폰 리스트
                req = url + "/user/etc.php";
                break;

            case ALBUM_COVER_LIST:     // 커버 종류 리스트
            case ALBUM_COVER_INFO:     // 커버 유형 정보
            case ALBUM_EDIT_COVER:     // 커버 사진 등록
            case ALBUM_EDIT_TITLE:     // 커버 문구 등록
            case ALBUM_EDIT_COUNT:     // 사진 장수 선택
            case ALBUM_REG:            // 주문 생성
            case ALBUM_TITLE_IMG_SEND: // 커버 사진 등록
            case ALBUM_PHOTO_SEND:     // 사진 선택
            case ALBUM_DROP:           // 앨범 삭제
            // ALBUM_LIST, 2111, has no comment but goes to the same album script as its
            // neighbours.
            case ALBUM_LIST:
            case ALBUM_ORDER_ZIPCODE:  // 관련 주소 정보
            case ALBUM_ORDER:          // 주문 타입 적용
            case ALBUM_ORDER_SHPC:     // 배송비 계산
            case ALBUM_ORDER_CT_AMT:     // 주문 금액 확인
            case ALBUM_ORDER_CART_LIST:    // 장바구니 상태 리스트 획득
            case ALBUM_ORDER_CART_CHG:  // 장바구니 아이템에 대한 상태 변경
            case ALBUM_PHOTO_LIST:        // 앨범 사진 리스트
            case ALBUM_PHOTO_CHG:              // 앨범 사진 교체
                req = url + "/order/album.php";
                break;

            // ORDER_PHOTO_CHG_REQ is numbered 2121 among the album codes, but it is routed to
            // order.php, not album.php.
            case ORDER_PHOTO_CHG_REQ:  // 교체 신청
            case ORDER_PG_SEND:
            case ORDER_LIST:
            case ORDER_LATEST_INFO:
            case ORDER_EDIT_ADDRESS:
            case ORDER_HISTORY:
            case ORDER_DETAIL:
            case ORDER_PHOTO_CHG_LIST:  // 상태별 주문 리스트
            case ORDER_PHOTO_CHG_CHECK:  // 상태별 주문 리스트(유효성 체크)
            case ORDER_PHOTO_CHG_FINAL_CHECK: // 최종 유효성 체크
                req = url + "/order/order.php";
                break;

            // PACKAGE_REG is tagged [Album] on its constant but is the only code sent to
            // package.php.
            case PACKAGE_REG:          // 패키지 등록
                req = url + "/order/package.php";
                break;

            case REVIEW_SEND:           // 리뷰 보내기
            case REVIEW_LIST:           // 리뷰 리스트
                req = url + "/order/review.php";
                break;

            case BOARD_NOTI_LIST:      // 공지사항
            case CHL_BOARD_BAN_EVENT_LIST: // 이벤트 배너
                req = url + "/etc/board.php";
                break;
            case APP_VERSION:
                req = url + "/etc/app_info.php";
                break;
            case QNA_LIST:
            case QNA_SEND:
                req = url + "/etc/qna.php";
                break;
            // The constant is named KAKAOTALK and described as sending an invitation message; it
            // is routed to sendinfo.php under /user/.
            case KAKAOTALK:
                req = url + "/user/sendinfo.php";
                break;
        }

        return req;
    }
}
