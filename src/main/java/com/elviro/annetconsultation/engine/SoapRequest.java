package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.util.ServerConfig;

public class SoapRequest {

    private String namespace;
    private String wsdlUrl;
    private String operation;
    private String serviceBaseUrl;
    private String[] paramValues;
    private String[] paramNames;
    private boolean secured;
    private String version;
    private Integer code;

    public SoapRequest() {}

    private SoapRequest(String namespace, String wsdlUrl, String operation, String serviceBaseUrl, String[] paramValues, String[] paramNames, boolean secured, String version, int code) {
        this.namespace = namespace;
        this.wsdlUrl = wsdlUrl;
        this.operation = operation;
        this.serviceBaseUrl = serviceBaseUrl;
        this.paramValues = paramValues;
        this.paramNames = paramNames;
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

    public String getOperation() {
        return operation;
    }

    public String getServiceBaseUrl() {
        return serviceBaseUrl;
    }

    public String[] getParamValues() {
        return paramValues;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    public boolean isSecured() {
        return secured;
    }

    public String getVersion() {
        return version;
    }

    public void setServiceBaseUrl(String serviceBaseUrl) {
        this.serviceBaseUrl = serviceBaseUrl;
    }

    public void setWsdlUrl(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
    }

    public SoapRequest buildRequest(int code, String[] paramValues, String[] paramNames) {
        String namespace = ServerConfig.webServiceUrl;
        String serviceBaseUrl = ServerConfig.servicesUrl;
        SoapRequest request = new SoapRequest(namespace, null, null, null, paramValues, paramNames, false, "10", code);

        String codePrefix = code + "";
        String module = codePrefix.substring(1, 3);
        String wsdlUrl;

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

        request.setWsdlUrl(wsdlUrl);

        switch (code) {
            // 用户模块
            case 10101:
                request.setServiceBaseUrl("register");
                break;
            case 10102:
                request.setServiceBaseUrl("modifyPassword");
                break;
            case 10103:
                request.setServiceBaseUrl("modifyUserBaseInfo");
                break;
            case 10104:
                request.setServiceBaseUrl("login");
                break;
            case 10105:
                request.setServiceBaseUrl("certification");
                break;
            case 10106:
                request.setServiceBaseUrl("selectBalance");
                break;
            case 10107:
                request.setServiceBaseUrl("applyWithdraw");
                break;
            case 10108:
                request.setServiceBaseUrl("saveAndUpdateDataAccount2");
                break;
            case 10109:
                request.setServiceBaseUrl("deleteDataAccount");
                break;
            case 10110:
                request.setServiceBaseUrl("selectAllDataAccount");
                break;
            case 10111:
                request.setServiceBaseUrl("getPhoneCode");
                break;
            case 10112:
                request.setServiceBaseUrl("registerByPhoneNumber");
                break;
            case 10113:
                request.setServiceBaseUrl("registerByWechat");
                break;
            case 10114:
                request.setServiceBaseUrl("getContactsByOrgCode1");
                break;
            case 10115:
                request.setServiceBaseUrl("bindPhoneNumber");
                break;
            case 10116:
                request.setServiceBaseUrl("bindEMail");
                break;
            case 10118:
                request.setServiceBaseUrl("userIsExist");
                break;
            case 10119:
                request.setServiceBaseUrl("searchUser");
                break;
            case 10120:
                request.setServiceBaseUrl("loginByPhone");
                break;
            case 10121:
                request.setServiceBaseUrl("loginByWechat");
                break;
            case 10123:
                request.setServiceBaseUrl("setPayPassword");
                break;
            case 10124:
                request.setServiceBaseUrl("verifyPayPassword");
                break;
            case 10125:
                request.setServiceBaseUrl("getOrgContactDetail");
                break;
            case 10126:
                request.setServiceBaseUrl("getCarNumsListByUserId"); // 根据用户查询支付卡列表
                break;
            case 10127:
                request.setServiceBaseUrl("createCard");
                break;
            case 10128:
                request.setServiceBaseUrl("getWithrawLisByUserId");
                break;
            case 10129:
                request.setServiceBaseUrl("removeCard");
                break;
            case 10131:
                request.setServiceBaseUrl("modifyPasswordByPhone");
                break;
            case 10132:
                request.setServiceBaseUrl("selectDataAccount");
                break;
            // 医院模块
            case 10201:
                request.setServiceBaseUrl("getAllOrgs");
                break;
            case 10202:
                request.setServiceBaseUrl("searchByLikeOrgName");
                break;
            // 会诊模块
            case 10303:
                request.setServiceBaseUrl("getConsultationListByUserId2"); // 根据用户查询会诊列表
                break;
            case 10304:
                request.setServiceBaseUrl("getConsultationListByPatient");
                break;
            case 10308:
                request.setServiceBaseUrl("getConsultationBySessionId");
                break;
            case 10320:
                request.setServiceBaseUrl("createCardSultation");
                break;
            case 10321:
                request.setServiceBaseUrl("getCardSultation");
                break;
            // 微信医生模块
            case 10401:
                request.setServiceBaseUrl("registerWeChatDoctor");
                break;
            case 10402:
                request.setServiceBaseUrl("cancelWeChatDoctor");
                break;
            case 10403:
                request.setServiceBaseUrl("selectWeChatDoctor");
                break;
            // 云图库
            case 10501:
                request.setServiceBaseUrl("addUserCloudImage");
                break;
            case 10502:
                request.setServiceBaseUrl("deleteUserCloudImage");
                break;
            case 10503:
                request.setServiceBaseUrl("selectByUserId");
                break;
            // 病历管理
            case 10601:
                request.setServiceBaseUrl("createMedicalRecord");
                break;
            case 10602:
                request.setServiceBaseUrl("modifyMedicalRecord");
                break;
            case 10603:
                request.setServiceBaseUrl("getMedicalRecordsListByUserId");
                break;
            case 10604:
                request.setServiceBaseUrl("getMedicalRecordByUserMedicalId");
                break;
            case 10605:
                request.setServiceBaseUrl("deleteMedicalRecord");
                break;
            case 10606:
                request.setServiceBaseUrl("uploadMedicalAttachment");
                break;
            case 10607:
                request.setServiceBaseUrl("deleteMedicalAttachment");
                break;
            case 10608:
                request.setServiceBaseUrl("RedirectMedical");
                break;
            case 10609:
                request.setServiceBaseUrl("Receivables");
                break;
            case 10610:
                request.setServiceBaseUrl("AnswerRedirectMedical");
                break;
            case 10611:
                request.setServiceBaseUrl("getMedicalRedirectInfo");
                break;
            // 专家库
            case 10701:
                request.setServiceBaseUrl("getExpertList");
                break;
            case 10702:
                request.setServiceBaseUrl("getExpertDetail");
                break;
            // 院际会诊
            case 10801:
                request.setServiceBaseUrl("createTransConsultation");
                break;
            case 10802:
                request.setServiceBaseUrl("updateTransConsultation");
                break;
            case 10803:
                request.setServiceBaseUrl("getTransConsultationListByUserId");
                break;
            case 10804:
                request.setServiceBaseUrl("getTransConsultationListByPatient");
                break;
            case 10805:
                request.setServiceBaseUrl("endTransConsultation");
                break;
            case 10808:
                request.setServiceBaseUrl("deleteTransConsultation");
                break;
            case 10810:
                request.setServiceBaseUrl("uploadTransConsultationAttachments");
                break;
            case 10811:
                request.setServiceBaseUrl("searchCode");
                break;
            case 10901:
                request.setServiceBaseUrl("getAllPaper");
                break;
        }
        return request;
    }
}
