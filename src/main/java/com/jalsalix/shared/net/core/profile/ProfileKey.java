/*
 * Holds the JSON field names that the classic profile parsers and marshallers read and write, plus
 * the query-parameter name used for avatar uploads. Interface fields are implicitly public static
 * final, so every class refers to the same string, and changing a value changes the wire format
 * for every reader and writer of that key. Keys are matched case-sensitively by org.json, so the
 * exact spelling and case of each value must match the service payload.
 */
package com.jalsalix.shared.net.core.profile;

/**
 * JSON common keywords
 */
public interface ProfileKey {
    /**
     * Read from the account entity's top-level object by AccountResponseParser, alongside
     * LAST_NAME, MIDDLE_NAME and the address fields.
     */
    String FIRST_NAME = "firstName";
    String LAST_NAME = "lastName";
    String PLUS_ID = "plusId";
    String MSP_FIRST_NAME = "mspFirstName";
    String MSP_LAST_NAME = "mspLastName";
    String MSP_EMAIL = "mspEmail";
    String MSP_GENDER = "mspGender";
    String MSP_DATE_OF_BIRTH = "mspDateOfBirth";
    String MSP_SCREEN_NAME = "mspScreenName";
    String DATE_OF_BIRTH = "dateOfBirth";
    /**
     * Read from the nested ACCOUNT object rather than from the entity itself.
     */
    String SCREEN_NAME = "screenName";
    String GENDER = "gender";
    String CN_ID_NUM = "cnIdNum";
    String JP_FIRST_NAME_KANA = "jpFirstNameKana";
    String JP_LAST_NAME_KANA = "jpLastNameKana";
    String CN_FAVORITE_SPORTS = "cnFavoriteSports";
    String CN_EDUCATION = "cnEducation";
    String CN_CAREER = "cnCareer";
    String REGISTRATION_DATE = "registrationDate";
    String CONTACT_EMAIL = "contactEmail";
    String EMAIL_ONLY = "emailOnly";
    String MOBILE_NUMBER = "mobileNumber";
    String RECEIVE_EMAIL = "receiveEmail";
    String RECEIVE_SMS = "receiveSms";
    String IS_AUTO_GEN_SN = "isAutoGenSN";
    String PREFERENCE_NAME = "preferenceName";
    String PREFERENCE_VALUE = "preferenceValue";
    String ADDRESS_TYPE = "addressType";
    /**
     * Shared by the avatar entity and its nested PREVIEW object, so one constant serves both
     * levels of the avatar response.
     */
    String PREFIX = "prefix";
    String BASE = "base";
    String SUFFIX = "suffix";
    String CROP = "crop";
    String PREVIEW = "preview";
    /**
     * XCOORD, YCOORD, CROP_WIDTH and CROP_HEIGHT are written inside a CROP object in the avatar
     * crop request body.
     */
    String XCOORD = "xcoord";
    String YCOORD = "ycoord";
    String CROP_WIDTH = "cropWidth";
    String CROP_HEIGHT = "cropHeight";
    /**
     * Appears both inside PREVIEW in the crop request and inside PREVIEW in the avatar response.
     */
    String FILENAME = "filename";
    String ADDRESS = "address";
    String ADDRESS_ADDITIONAL = "addressAdditional";
    String POSTAL_CODE = "postalCode";
    String CITY = "city";
    String COUNTY_DISTRICT = "countyDistrict";
    String STATE = "state";
    String COUNTRY = "country";
    String SUCCESS = "success";
    String NIKE_PLUS_ID = "nikePlusId";
    String MESSAGE = "message";
    String ERROR_CODES = "errorCodes";
    /**
     * Wrapper key under which the account, avatar and privacy responses nest their data.
     */
    String ENTITY = "entity";
    String AVATAR_FULL_URL = "avatarFullUrl";
    String FULL_URL = "fullUrl";
    /**
     * WIDTH is read only as a preview int; HEIGHT is read both as the preview's int size and as
     * the account entity's float body height.
     */
    String WIDTH = "width";
    String HEIGHT = "height";
    String WEIGHT = "weight";
    String APPLICATION = "application";
    String ID = "id";
    String DURATION_IN_MS = "durationInMS";
    String ACTIVITY_TYPE = "activityType";
    String PROFILE_IMAGE_URL = "profileImageUrl";
    /**
     * Starts with a capital letter, unlike most keys here.
     */
    String USER = "User";
    String SHOW_INFO_UPDATED_BY_APP = "showInfoUpdatedByApp";
    String IS_FACEBOOK_LINKED = "isFacebookLinked";
    String STATUS_OVERVIEW = "statusOverview";
    String LINKS = "links";
    String STATUS_INDICATOR = "statusIndicator";
    String UPDATE_DATE = "updateDate";
    String SHOE_SIZE = "shoeSize";
    String SHOE_SIZE_UNIT = "showSizeUnit";
    String HEIGHT_UNIT = "heightUnit";
    String WEIGHT_UNIT = "weightUnit";
    String ADDRESS_LIST = "addressList";
    String EXTERNAL_USER_ID = "externalUserId";
    String DEVICE_LIST = "deviceList";
    String MESSAGES = "messages";
    String SERVICE_RESPONSE = "serviceResponse";
    String LEVEL = "level";
    String OF_REQUIRED_AGE = "ofRequiredAge";
    String NOT_COMPLEX = "notComplex";
    String USER_DEVICE_ID = "userDeviceId";
    String USER_APP_PREFERENCES = "userAppPreferences";
    String AVATAR = "avatar";
    String EMAIL = "email";
    String BIO = "bio";
    String LOCALE = "locale";
    String ACCOUNT = "account";
    String USER_ACTIVITY_PREFERENCES = "userActivityPreferences";
    /**
     * Sent as a URI query parameter on the avatar POST, not as a JSON field.
     */
    String MAX_SIZE = "maxSize";
    /**
     * GetPrivacyResponseParser uses the same strings as literals, so renaming these values also
     * requires changing that parser.
     */
    String VISIBILITY = "visibility";
    String LOCATION_VISIBILITY = "locationVisibility";
    String JP_K_NUMBER = "jpKNumber";
    String UPM_ID = "upmId";
    String PASSWORD_SETTINGS = "passwordSettings";
    String DAILY_GOAL = "dailyGoal";
    String START_OF_WEEK = "startOfWeek";
    String SECURITY_QUESTION = "securityQuestion";
    String SECURITY_ANSWER = "securityAnswer";
    String PIN = "pin";
    String REGISTRATION_SITE_ID = "registrationSiteId";
    String DISTANCE_UNIT = "distanceUnit";
    String FIRST_DAILY_GOAL = "firstDailyGoal";
    String FUEL_ACTIVATION_DATE = "fuelActivationDate";
    String UNIT_OF_MEASURE = "unitOfMeasure";
    String PLAYER_POSITION = "playerPosition";
    String JERSEY_NUMBER = "jerseyNumber";
    String ACCESS = "access";
    String MIDDLE_NAME = "middleName";
    String BODY = "body";
    String HEADER = "header";
    /**
     * Starts with a capital letter, unlike most keys here.
     */
    String SERVICE_ERROR = "ServiceError";
}
