/*
 * Holds the settings for one SOAP web-service call and maps a numeric request code to those
 * settings. buildRequest returns a new, separate SoapRequest: the namespace comes from
 * ServerConfig.webServiceUrl, the second and third digits of the code pick which service's WSDL
 * address under ServerConfig.servicesUrl is used, and the full code picks the operation name.
 * Fields are otherwise filled only by the private constructor and the two setters, and the getters
 * let a caller read them back when making the call.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.util.ServerConfig;

public class SoapRequest {

    private String namespace;
    private String wsdlUrl;
    private String soapAction;
    private String methodName;
    private String[] paramNames;
    private String[] paramValues;
    /**
     * buildRequest always passes false here, and nothing in this class sets it otherwise.
     */
    private boolean secured;
    /**
     * buildRequest sets this to "10" for every request it creates.
     */
    private String version;
    private Integer code;

    /**
     * Leaves every field null or false, which is enough for calling buildRequest since that method
     * reads no field of this instance.
     */
    public SoapRequest() {}

    private SoapRequest(String namespace, String wsdlUrl, String soapAction, String methodName, String[] paramNames, String[] paramValues, boolean secured, String version, int code) {
        this.namespace = namespace;
        this.wsdlUrl = wsdlUrl;
        this.soapAction = soapAction;
        this.methodName = methodName;
        this.paramNames = paramNames;
        this.paramValues = paramValues;
        this.secured = secured;
        this.version = version;
        this.code = code;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getWsdlUrl() {
        return wsdlUrl;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public String getMethodName() {
        return methodName;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    public String[] getParamValues() {
        return paramValues;
    }

    public boolean isSecured() {
        return secured;
    }

    public String getVersion() {
        return version;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setWsdlUrl(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
    }

    /**
     * The code must have at least three digits or substring throws; digits two and three select
     * the service and the whole value selects the method, so 10604 maps to MedicalRecordWebService
     * and getMedicalRecordByUserMedicalId.
     */
    public SoapRequest buildRequest(int code, String[] paramNames, String[] paramValues) {
        String namespace = ServerConfig.webServiceUrl;
        String serviceBaseUrl = ServerConfig.servicesUrl;
        // soapAction and methodName start as null; methodName is filled only when the code appears
        // in the switch below.
        SoapRequest request = new SoapRequest(namespace, null, null, null, paramNames, paramValues, false, "10", code);

        String codeText = code + "";
        // For 10304 the text is "10304" and characters 1 to 2 give "03", the consultation module;
        // only these two digits are checked, so 20101 would also choose UserWebService.
        String module = codeText.substring(1, 3);
        String wsdlUrl;

        // Each module pair names one WSDL endpoint appended to servicesUrl, for example "09" gives
        // servicesUrl + "ITNewTimeWebService?wsdl".
        if (module.equals("01")) {
            wsdlUrl = serviceBaseUrl + "UserWebService?wsdl";
        } else if (module.equals("02")) {
            wsdlUrl = serviceBaseUrl + "OrgWebService?wsdl";
        } else if (module.equals("03")) {
            wsdlUrl = serviceBaseUrl + "ConsultationWebService?wsdl";
        } else if (module.equals("04")) {
            wsdlUrl = serviceBaseUrl + "WechatDoctorWebService?wsdl";
        } else if (module.equals("05")) {
            wsdlUrl = serviceBaseUrl + "UserCloudImageWebService?wsdl";
        } else if (module.equals("06")) {
            wsdlUrl = serviceBaseUrl + "MedicalRecordWebService?wsdl";
        } else if (module.equals("07")) {
            wsdlUrl = serviceBaseUrl + "MdtWebService?wsdl";
        } else if (module.equals("08")) {
            wsdlUrl = serviceBaseUrl + "TransConsultationWebService?wsdl";
        } else if (module.equals("09")) {
            wsdlUrl = serviceBaseUrl + "ITNewTimeWebService?wsdl";
        } else {
            // No matching module
            return request;
        }

        // Reached only for modules 01 to 09; any other pair returned above with both wsdlUrl and
        // methodName null, which a caller can test to spot an unknown code.
        request.setWsdlUrl(wsdlUrl);

        // A code whose module matched but which has no case here, such as 10117 or 10130, comes
        // back with its WSDL address set but methodName still null.
        switch (code) {
            // 用户模块
            case 10101:
                // User-module codes run from 10101 to 10132 with gaps; each case only sets the
                // operation name, and all share the user service WSDL chosen above.
                request.setMethodName("register");
                break;
            case 10102:
                request.setMethodName("modifyPassword");
                break;
            case 10103:
                request.setMethodName("modifyUserBaseInfo");
                break;
            case 10104:
                request.setMethodName("login");
                break;
            case 10105:
                request.setMethodName("certification");
                break;
            case 10106:
                request.setMethodName("selectBalance");
                break;
            case 10107:
                request.setMethodName("applyWithdraw");
                break;
            case 10108:
                // Names such as saveAndUpdateDataAccount2 are set verbatim; the switch applies no
                // case or suffix handling of its own.
                request.setMethodName("saveAndUpdateDataAccount2");
                break;
            case 10109:
                request.setMethodName("deleteDataAccount");
                break;
            case 10110:
                request.setMethodName("selectAllDataAccount");
                break;
            case 10111:
                request.setMethodName("getPhoneCode");
                break;
            case 10112:
                request.setMethodName("registerByPhoneNumber");
                break;
            case 10113:
                request.setMethodName("registerByWechat");
                break;
            case 10114:
                request.setMethodName("getContactsByOrgCode1");
                break;
            case 10115:
                request.setMethodName("bindPhoneNumber");
                break;
            case 10116:
                request.setMethodName("bindEMail");
                break;
            case 10118:
                request.setMethodName("userIsExist");
                break;
            case 10119:
                request.setMethodName("searchUser");
                break;
            case 10120:
                request.setMethodName("loginByPhone");
                break;
            case 10121:
                request.setMethodName("loginByWechat");
                break;
            case 10123:
                request.setMethodName("setPayPassword");
                break;
            case 10124:
                request.setMethodName("verifyPayPassword");
                break;
            case 10125:
                request.setMethodName("getOrgContactDetail");
                break;
            case 10126:
                request.setMethodName("getCarNumsListByUserId"); // 根据用户查询支付卡列表
                break;
            case 10127:
                request.setMethodName("createCard");
                break;
            case 10128:
                request.setMethodName("getWithrawLisByUserId");
                break;
            case 10129:
                request.setMethodName("removeCard");
                break;
            case 10131:
                request.setMethodName("modifyPasswordByPhone");
                break;
            case 10132:
                request.setMethodName("selectDataAccount");
                break;
            // 医院模块
            case 10201:
                // Both hospital-module codes use the organization service WSDL chosen for module
                // 02.
                request.setMethodName("getAllOrgs");
                break;
            case 10202:
                request.setMethodName("searchByLikeOrgName");
                break;
            // 会诊模块
            case 10303:
                // Codes 10303, 10304, 10308, 10320 and 10321 are the only ones given a method for
                // module 03.
                request.setMethodName("getConsultationListByUserId2"); // 根据用户查询会诊列表
                break;
            case 10304:
                request.setMethodName("getConsultationListByPatient");
                break;
            case 10308:
                request.setMethodName("getConsultationBySessionId");
                break;
            case 10320:
                request.setMethodName("createCardSultation");
                break;
            case 10321:
                request.setMethodName("getCardSultation");
                break;
            // 微信医生模块
            case 10401:
                request.setMethodName("registerWeChatDoctor");
                break;
            case 10402:
                request.setMethodName("cancelWeChatDoctor");
                break;
            case 10403:
                request.setMethodName("selectWeChatDoctor");
                break;
            // 云图库
            case 10501:
                request.setMethodName("addUserCloudImage");
                break;
            case 10502:
                request.setMethodName("deleteUserCloudImage");
                break;
            case 10503:
                request.setMethodName("selectByUserId");
                break;
            // 病历管理
            case 10601:
                request.setMethodName("createMedicalRecord");
                break;
            case 10602:
                request.setMethodName("modifyMedicalRecord");
                break;
            case 10603:
                request.setMethodName("getMedicalRecordsListByUserId");
                break;
            case 10604:
                request.setMethodName("getMedicalRecordByUserMedicalId");
                break;
            case 10605:
                request.setMethodName("deleteMedicalRecord");
                break;
            case 10606:
                request.setMethodName("uploadMedicalAttachment");
                break;
            case 10607:
                request.setMethodName("deleteMedicalAttachment");
                break;
            case 10608:
                // Several medical-record operation names begin with a capital letter and are
                // passed exactly as written.
                request.setMethodName("RedirectMedical");
                break;
            case 10609:
                request.setMethodName("Receivables");
                break;
            case 10610:
                request.setMethodName("AnswerRedirectMedical");
                break;
            case 10611:
                request.setMethodName("getMedicalRedirectInfo");
                break;
            // 专家库
            case 10701:
                request.setMethodName("getExpertList");
                break;
            case 10702:
                request.setMethodName("getExpertDetail");
                break;
            // 院际会诊
            case 10801:
                request.setMethodName("createTransConsultation");
                break;
            case 10802:
                request.setMethodName("updateTransConsultation");
                break;
            case 10803:
                request.setMethodName("getTransConsultationListByUserId");
                break;
            case 10804:
                request.setMethodName("getTransConsultationListByPatient");
                break;
            case 10805:
                request.setMethodName("endTransConsultation");
                break;
            case 10808:
                request.setMethodName("deleteTransConsultation");
                break;
            case 10810:
                request.setMethodName("uploadTransConsultationAttachments");
                break;
            case 10811:
                request.setMethodName("searchCode");
                break;
            case 10901:
                // 10901 is the only code given a method for module 09.
                request.setMethodName("getAllPaper");
                break;
        }
        // Returns the new request, not this instance; buildRequest never changes this object's own
        // fields.
        return request;
    }
}
