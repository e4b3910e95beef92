/*
 * Receives the adapter position of a tapped patient row, read at the moment of the tap.
 */
package com.elviro.annetconsultation.adapter;

/**
 * 患者条目点击
 */
public interface PatientItemClickListener {
    void onItemClick(int position);
}
