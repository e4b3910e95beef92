/*
 * Holds one consultation workflow record as plain string fields, covering the preliminary review,
 * the assignment to a department, expert and bed, and a pause value with its reason. Lombok's
 * @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
* 描 述：会诊流程实体类
*/
@Data
public class ReferralProcess implements Serializable {
    private String referralId;          //会诊流程的ID
    private String preControllerSuggestion;   //初审结果
    private String preControllerRemark;     //初审结果备注
    private String preControllerUserId; //初审人的ID
    private String preControllerUsername;     //初审人的名字
    /**
     * Kept as text like the other dates, so this class enforces no date format.
     */
    private String preControllerDate;
    private String assignationRemark;       //指派信息，备注
    private String assignationDepartment;   //指派的科室
    private String assignationExpert;       //专家
    private String assignationExpertUserId; //专家的id
    private String assignationBedNo;        //床位号
    private String assignationUserId;       //指派人的ID
    private String assignationUsername;       //指派人的姓名
    private String assignationDate;
    private String assignationCompleteDate;
    private String pause;
    private String pauseReason;

}
