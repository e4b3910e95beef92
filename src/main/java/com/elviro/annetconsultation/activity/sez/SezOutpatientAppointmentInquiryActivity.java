/*
 * Shows a doctor's outpatient schedule as a grid of days by time slots, with a department filter
 * and a list of appointment details for a chosen day. loadOutpatientAppointments calls a stored
 * procedure on a background executor. reloadAppointmentData turns the appointments field into
 * department chips, date headers and one cell per day and slot. Tapping a filled cell loads that
 * day's details into the bottom list. The date header cannot be scrolled by touch; it follows the
 * status grid through scrollBy, so its columns stay over the cells.
 */
package com.elviro.annetconsultation.activity.sez;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.AppExecutor;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.threesingle.SpacingItemDecoration;
import com.elviro.annetconsultation.bean.sez.SezAppointmentInfo;
import com.elviro.annetconsultation.bean.sez.SezOutpatientAppointment;
import com.elviro.annetconsultation.service.DepartmentService;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.utils.StringUtils;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.recycle.FlowLayoutManager;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class SezOutpatientAppointmentInquiryActivity extends AppCompatActivity {
    /**
     * Rows for the details list, refilled for each selected day.
     */
    final ArrayList<SezAppointmentInfo> appointmentInfos = new ArrayList<>();
    /**
     * Raw schedule rows; while this is null, reloadAppointmentData only empties the views.
     */
    List<SezOutpatientAppointment> appointments;
    /**
     * Binds each detail row's patient name, phone, card number, time segment and register date.
     */
    final BaseRecyclerAdapter<SezAppointmentInfo> appointmentInfoAdapter = new BaseRecyclerAdapter<SezAppointmentInfo>(R.layout.sez_item_appointment_info, appointmentInfos) {

        @Override
        public void convert(RecyclerView.ViewHolder holder, SezAppointmentInfo item, int position) {
            ViewHolderHelper helper = ViewHolderHelper.get(holder);
            helper.setText(R.id.tv_name, item.getPATIENTNAME());
            helper.setText(R.id.tv_phone, item.getPHONE());
            helper.setText(R.id.tv_card_no, item.getPATIENTCARDNO());
            helper.setText(R.id.tv_time_segment_list_name, item.getTIMESEGMENTLISTNAME());
            helper.setText(R.id.tv_register_date, item.getREGISTERDATE());
        }
    };
    // 科室
    private final List<String> departmentNames = new ArrayList<>();
    /**
     * Position 0 holds null and is drawn with a fixed label, selected while no department is
     * chosen; clicking it sets selectedDepartment to null, which turns the filter off. Any click
     * rebuilds the whole grid from appointments.
     */
    @SuppressLint("NotifyDataSetChanged")
    private final BaseRecyclerAdapter<String> departmentAdapter = new BaseRecyclerAdapter<String>(R.layout.item_patient_overview_setting, departmentNames) {
        {
            setOnItemClickListener(position -> {
                selectedDepartment = departmentNames.get(position);
                reloadAppointmentData();
            });
        }

        @Override
        public void convert(RecyclerView.ViewHolder holder, String item, int position) {
            if (position == 0) {
                TextViewUtils.setText(((TextView) holder.itemView), "全部");
                holder.itemView.setSelected(selectedDepartment == null);
            } else {
                TextViewUtils.setText(((TextView) holder.itemView), item);
                holder.itemView.setSelected(Objects.equals(item, selectedDepartment));
            }
        }
    };
    /**
     * Consecutive yyyy-MM-dd dates, one per grid column.
     */
    private final List<String> dateNames = new ArrayList<>();
    private final BaseRecyclerAdapter<String> dateAdapter = new BaseRecyclerAdapter<String>(R.layout.item_outpatient_appointment_inquiry, dateNames) {
        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(int layoutId, ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = super.onCreateViewHolder(layoutId, parent, viewType);

            ((TextView) holder.itemView).setTextColor(ContextCompat.getColor(SezOutpatientAppointmentInquiryActivity.this, R.color.common_font_black));

            // Seven day columns fill the header's width, at full height. The header
            // must already be laid out, or its width is 0. This width matches the status cells, so
            // scroll offsets line up.
            ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(dateTipRecycler.getWidth() / 7, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.itemView.setLayoutParams(layoutParams);

            return holder;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void convert(RecyclerView.ViewHolder holder, String item, int position) {
            // Falls back to "-" when the entry does not parse; otherwise it shows month-day above
            // the weekday.
            String dateText = "-";
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(item);
                String monthDay = new SimpleDateFormat("MM-dd").format(date);
                String weekDay = StringUtils.getWeekDay(date);
                dateText = monthDay + "\n" + weekDay;
            } catch (Exception ignored) {
            }
            TextViewUtils.setText(((TextView) holder.itemView), dateText);
        }
    };
    /**
     * Three entries per date, in dateNames order and slot order morning, afternoon, evening; null
     * where no appointment fills the slot. With 14 dates this holds 42 cells.
     */
    private final List<SezOutpatientAppointment> statusCells = new ArrayList<>();
    /**
     * Clicks on null cells, or on the cell already selected, do nothing; a newly chosen cell shows
     * its date and loads details for that date.
     */
    private final BaseRecyclerAdapter<SezOutpatientAppointment> statusAdapter = new BaseRecyclerAdapter<SezOutpatientAppointment>(R.layout.item_outpatient_appointment_inquiry, statusCells) {
        {
            setOnItemClickListener(position -> {
                SezOutpatientAppointment appointment = getData().get(position);
                if (appointment != null && selectedAppointment != appointment) {
                    selectedAppointment = appointment;
                    TextViewUtils.setText(appointmentTipView, appointment.getPREPLANDATE());
                    loadAppointmentDetails(selectedAppointment);
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(int layoutId, ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = super.onCreateViewHolder(layoutId, parent, viewType);
            // Each cell is a seventh of the grid's width and a third of its height, so seven days
            // of three slots fill the visible grid; like the header, the grid must be laid out
            // first.
            ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(statusRecycler.getWidth() / 7, statusRecycler.getHeight() / 3);
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        }

        @Override
        public void convert(RecyclerView.ViewHolder holder, SezOutpatientAppointment item, int position) {
            // Shows booked count over total count, e.g. 3/20; empty slots show blank text.
            if (item != null) {
                String countText = StringUtils.toSafeString(item.getREGCOUNT()) + "/" + StringUtils.toSafeString(item.getREGTOTALCOUNT());
                TextViewUtils.setText((TextView) holder.itemView, countText);
            } else {
                ((TextView) holder.itemView).setText("");
            }
        }
    };
    private TextView hospitalView;
    private TextView appointmentTipView;
    private RecyclerView departmentRecycler;
    private RecyclerView detailsRecycler;
    private RecyclerView dateTipRecycler;
    private RecyclerView statusRecycler;
    private SezOutpatientAppointment selectedAppointment;
    private String selectedDepartment;

    /**
     * Rebuilds all three lists from appointments under the current department filter.
     */
    @SuppressLint("NotifyDataSetChanged")
    final void reloadAppointmentData() {
        departmentNames.clear();
        statusCells.clear();
        dateNames.clear();

        if (appointments == null) {
            // The adapters are still notified so that stale cells disappear when there is no data.
            runOnUiThread(() -> {
                statusAdapter.notifyDataSetChanged();
                dateAdapter.notifyDataSetChanged();
                departmentAdapter.notifyDataSetChanged();
            });
            return;
        }

        HashSet<String> dates = new HashSet<>();
        HashSet<String> departments = new HashSet<>();
        for (SezOutpatientAppointment appointment : appointments) {
            dates.add(appointment.getPREPLANDATE());
            departments.add(appointment.getDEPARTMENTNAME());
        }
        // yyyy-MM-dd strings sort in the same order as the dates, so the first and last entries
        // are the earliest and latest days.
        ArrayList<String> sortedDates = new ArrayList<>(dates);
        Collections.sort(sortedDates);

        if (sortedDates.size() >= 1) {
            String startDateStr = sortedDates.get(0);
            String endDateStr = sortedDates.get(sortedDates.size() - 1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date startDate = sdf.parse(startDateStr);
                Date endDate = sdf.parse(endDateStr);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);

                dateNames.add(startDateStr);
                // Adds every day from the earliest to the latest date, then keeps adding until
                // there are at least 14 columns: dates spanning only three days still give 14
                // columns. If either parse fails, dateNames stays empty.
                while (endDate.after(startCalendar.getTime()) || dateNames.size() < 14) {
                    startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    dateNames.add(sdf.format(startCalendar.getTime()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The null first entry stands for no department filter, matching the position-0 handling
        // in departmentAdapter. Department order follows the HashSet, so it is not fixed.
        departmentNames.add(null);
        departmentNames.addAll(departments);

        // Three slots per day: morning, afternoon, evening
        for (String date : dateNames) {
            for (int slot = 0; slot < 3; slot++) {
                // Takes the first appointment on this date whose time name matches the slot,
                // restricted to the selected department when one is chosen; later matches for the
                // same cell are ignored.
                SezOutpatientAppointment slotAppointment = null;
                for (SezOutpatientAppointment appointment : appointments) {
                    if (!date.equals(appointment.getPREPLANDATE())) {
                        continue;
                    }
                    if (selectedDepartment != null
                            && !selectedDepartment.equals(appointment.getDEPARTMENTNAME())) {
                        continue;
                    }
                    String timeName = appointment.getTIMENAME();
                    if (slot == 0 && "上午".equals(timeName)
                            || slot == 1 && "下午".equals(timeName)
                            || slot == 2 && "晚上".equals(timeName)) {
                        slotAppointment = appointment;
                        break;
                    }
                }
                // Adds null for an empty slot so every date still takes exactly three cells and
                // stays in its own column.
                statusCells.add(slotAppointment);
            }
        }

        // Adapter notifications are posted to the UI thread, whichever thread calls this method.
        runOnUiThread(() -> {
            statusAdapter.notifyDataSetChanged();
            dateAdapter.notifyDataSetChanged();
            departmentAdapter.notifyDataSetChanged();
        });
    }

    private void initViews() {
        findViewById(R.id.iv_black).setOnClickListener(v -> finish());

        hospitalView = findViewById(R.id.tv_hospital);

        appointmentTipView = findViewById(R.id.tv_appointment_tip);

        departmentRecycler = findViewById(R.id.rv_department);
        departmentRecycler.setLayoutManager(new FlowLayoutManager());
        departmentRecycler.setAdapter(departmentAdapter);

        detailsRecycler = findViewById(R.id.rv_appointment_details);
        detailsRecycler.setLayoutManager(new LinearLayoutManager(this));
        detailsRecycler.setAdapter(appointmentInfoAdapter);

        dateTipRecycler = findViewById(R.id.rv_date_tip);
        dateTipRecycler.addItemDecoration(new SpacingItemDecoration());
        // A one-row horizontal grid, so each date is one column.
        dateTipRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        dateTipRecycler.setAdapter(dateAdapter);
        // Intercepting every touch and then ignoring it makes the header unscrollable by the user;
        // it moves only when the status grid scrolls.
        dateTipRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        statusRecycler = findViewById(R.id.rv_appointment_status);
        statusRecycler.addItemDecoration(new SpacingItemDecoration());
        // A horizontal grid with three rows: each column is one date's three slots, because
        // statusCells is grouped per date.
        statusRecycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.HORIZONTAL, false));
        statusRecycler.setAdapter(statusAdapter);
        statusRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Replays the grid's scroll distance on the header. Header and cell widths are
                // both a seventh of their views, so the dates stay above their columns.
                dateTipRecycler.scrollBy(dx, dy);
            }
        });
    }

    /**
     * Shows loading, and stops with a toast if no doctor number is known. Otherwise it calls the
     * schedule procedure with DOCTORNO on AppExecutor's thread and hands the answer to
     * AppointmentListCallback, built with this activity.
     */
    private void loadOutpatientAppointments() {
        DialogUtils.showLoading(this);
        String doctorNo = UserManager.getDoctorNo();
        if (TextUtils.isEmpty(doctorNo)) {
            DialogUtils.dismissLoading();
            ToastUtils.show("数据异常");
            return;
        }

        AppExecutor.getInstance().execute(() -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("DOCTORNO", doctorNo);
            DepartmentService.callProcedure("PROC_GET_OUTPATIENT_APPOINTMENT", params, new AppointmentListCallback(this));
        });
    }

    /**
     * Queries by doctor and the cell's date only, so the details cover the whole day, not just the
     * tapped slot or department. Old rows are cleared first so they never show under the new date.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadAppointmentDetails(SezOutpatientAppointment appointment) {
        DialogUtils.showLoading(this);
        String doctorNo = UserManager.getDoctorNo();
        if (TextUtils.isEmpty(doctorNo)) {
            DialogUtils.dismissLoading();
            ToastUtils.show("数据异常");
            return;
        }

        appointmentInfos.clear();
        appointmentInfoAdapter.notifyDataSetChanged();

        AppExecutor.getInstance().execute(() -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("DOCTORNO", doctorNo);
            params.put("REGISTERDATE", appointment.getPREPLANDATE());

            DepartmentService.callProcedure("PROC_GET_APPOINTMENTINFO", params, new AppointmentInfoCallback(this));
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outpatient_appointment_inquiry);
        // initViews runs before loading, so the recyclers and adapters exist when data is
        // requested.
        initViews();
        loadOutpatientAppointments();
    }
}
