/*
 * Lombok data holder for one entry's id, name and url, all kept as strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * 专科联盟
 */
@Data
public class LeagueUnionBean {
    private String id;
    private String name;
    private String url;
}
