/*
 * Serializable Lombok order holding one nested detail with an item_code; the nested class must
 * also stay Serializable.
 */
package com.elviro.annetconsultation.bean.commit;

import java.io.Serializable;

import lombok.Data;

/**
 * 医嘱及其处方明细
 */
@Data
public class MedicalOrder implements Serializable {
    private MetOrdRecipeDetail metOrdRecipeDetail;

    @Data
    public static class MetOrdRecipeDetail implements Serializable {
        private String item_code;
    }
}
