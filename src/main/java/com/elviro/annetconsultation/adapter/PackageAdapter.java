/*
 * Shows a fixed list of dependency entries on a screen with a back button. onCreate inflates the
 * layout, wires the back button through initView, then turns the two parallel arrays into one map
 * per row and passes them to a SimpleAdapter that fills the ListView. Nothing is loaded at run
 * time, so changing the list means editing both arrays together.
 */
package com.elviro.annetconsultation.adapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elviro.annetconsultation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that lists each dependency short name beside its Gradle declaration. dependencyNames and
 * declarations are paired by index, so both arrays must keep the same length and order; a longer
 * dependencyNames throws ArrayIndexOutOfBoundsException in onCreate.
 */
public class PackageAdapter extends AppCompatActivity {
    /**
     * Duplicate names such as "core" and "lombok" are intended: each pairs with a different
     * declaration and shows as its own row.
     */
    private String[] dependencyNames={"itextpdf:itextpdf","constraint-layout","MPAndroidChart","multidex:1.0.3","appcompat-v7","support-v4","recyclerview-v7","support:design","cardview-v7","beacon","ksoap2","libamm","Msc-sdk","mta-sdk","腾讯X5Web浏览器内核jar包","gson","pickerview","gridPasswordView"
            ,"eventbus","tinypinyin","recyclerview-swipe","flexbox","amulyakhare.textdrawable","android-pdf-viewer","chrisbanes:PhotoView","advancedluban","core","core","tinker-android-lib",
            "crashreport_upgrade","nativecrashreport","livesdk","ilivesdk","silicompressor","jjwt","captcha","lombok","lombok","circleindicator","full-sdk","slf4j-api","stream","tkrefreshlayout","oss-android-sdk",
            "okhttp","okhttputils","bcprov-jdk15on","lottie"};
    /**
     * Each entry is shown word for word as a row's second text and sits at the same index as its
     * short name. For example, index 26 "core" pairs with the org.litepal.android declaration and
     * index 27 "core" pairs with the com.google.zxing one. Entries mix remote coordinates with
     * local jars under libs/.
     */
    private String[] declarations={"api 'com.itextpdf:itextpdf:5.4.5'","implementation 'com.android.support.constraint:constraint-layout:1.1.3'",
            "api 'com.github.PhilJay:MPAndroidChart:v2.2.5'","api 'com.android.support:multidex:1.0.3'","implementation 'com.android.support:appcompat-v7:21.0.1'",
            "api 'com.android.support:support-v4:27.1.1'","api 'com.android.support:recyclerview-v7:27.1.1'","api 'com.android.support:design:27.1.1'",
            "implementation 'com.android.support:cardview-v7:27.1.1'","api files('libs/beacon_android_v1.9.9.jar')","api files('libs/ksoap2-android-assembly-3.3.0-jar-with-dependencies.jar')",
            "api files('libs/libamm_sdk.jar')","api files('libs/Msc.jar')","api files('libs/mta-sdk.jar')"
            ,"api files('libs/tbs_sdk_thirdapp_v3.2.0.1104_43200_sharewithdownload_withfilereader_withoutGame_obfs_20170609_115346.jar')","api 'com.google.code.gson:gson:2.8.6'","api 'com.bigkoo:pickerview:2.0.9'","api 'com.jungly:gridPasswordView:0.3'"
            ,"api 'org.greenrobot:eventbus:3.2.0'","api 'com.github.promeg:tinypinyin:2.0.3'","api 'com.yanzhenjie:recyclerview-swipe:1.0.2'","api 'com.google.android:flexbox:0.2.6'","api 'com.amulyakhare:com.amulyakhare.textdrawable:1.0.1'",
            "api 'com.github.barteksc:android-pdf-viewer:2.8.2'","implementation 'com.github.chrisbanes:PhotoView:2.1.3'","implementation 'me.shaohui.advancedluban:library:1.3.5'","api 'org.litepal.android:core:2.0.0'","api 'com.google.zxing:core:3.3.0'",
            "api 'com.tencent.tinker:tinker-android-lib:1.9.9'","api 'com.tencent.bugly:crashreport_upgrade:1.3.6'","api 'com.tencent.bugly:nativecrashreport:3.7.1'","api 'com.tencent.livesdk:livesdk:1.1.4'","api 'com.tencent.ilivesdk:ilivesdk:1.9.4'",
            "implementation 'com.iceteck.silicompressorr:silicompressor:2.2.2'","api 'io.jsonwebtoken:jjwt:0.9.1'","api 'com.luozm.captcha:captcha:1.1.2'","compileOnly 'org.projectlombok:lombok:1.18.10'","annotationProcessor 'org.projectlombok:lombok:1.18.10'",
            "implementation 'me.relex:circleindicator:1.3.2'","implementation 'io.agora.rtc:full-sdk:3.0.1.1'","implementation 'org.slf4j:slf4j-api:1.7.25'","implementation 'com.annimon:stream:1.2.1'","api 'com.lcodecorex:tkrefreshlayout:1.0.7'",
            "implementation 'com.aliyun.dpa:oss-android-sdk:2.9.5'","implementation 'com.squareup.okhttp3:okhttp:4.6.0'","implementation 'com.zhy:okhttputils:2.6.2' ","implementation group: 'org.bouncycastle', name: 'bcprov-jdk15on', version: '1.59'",
            "implementation 'com.airbnb.android:lottie:3.0.3-support'"};
    /**
     * Must run after setContentView, because findViewById only searches the inflated layout;
     * called earlier it finds no view and setOnClickListener throws.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide iv_back and about_LV, the two ids looked up by initView and
        // below.
        setContentView(R.layout.activity_the_about);
        initView();
        SimpleAdapter adapter;
        List<Map<String,Object>> rows=new ArrayList<>();
        Map<String,Object> row;

        // One row map per index; declarations are read with the same index as dependencyNames.
        for(int i=0;i<dependencyNames.length;i++){
            // A new map is needed on each pass: rows stores map references, so reusing one map
            // would make every row show the last pair.
            row=new HashMap<>();
            row.put("name",dependencyNames[i]);
            // The keys "name" and "says" must match the from array given to SimpleAdapter; a key
            // it cannot find binds as empty text.
            row.put("says",declarations[i]);
            rows.add(row);
        }
        // Each key in the from array binds to the view id at the same position in the to array. So
        // for row 0, R.id.name shows "itextpdf:itextpdf" and R.id.says shows "api
        // 'com.itextpdf:itextpdf:5.4.5'", using the row layout layout_the_about.
        adapter=new SimpleAdapter(getApplicationContext(),rows,R.layout.layout_the_about,
                new String[]{"name","says"},
                new int[]{R.id.name,R.id.says});
        ListView listView=findViewById(R.id.about_LV);
        listView.setAdapter(adapter);

    }
}
