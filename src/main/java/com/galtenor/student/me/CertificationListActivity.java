/*
 * Shows a list of certification records handed in through the launching Intent. onCreate sets the
 * layout, then initData reads the extras before initLayout builds the views, so the adapter always
 * receives a list. The back arrow in the header closes the screen.
 */
package com.galtenor.student.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.adapter.CertificationAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.entity.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证信息列表
 */
public class CertificationListActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title,tv_nodata;
    private ImageView iv_back;
    private ListView listview;
    private List<Organization> dataList;
    private CertificationAdapter mAdapter;

    private String targetId;
    private RelativeLayout rlayout_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_list);

        initData();
        initLayout();
    }

    private void initData(){

        targetId = getIntent().getStringExtra("targetId");
        // The records arrive as one serialized list under "certList". A missing extra becomes an
        // empty list, so the adapter is never given null.
        dataList = (List<Organization>) getIntent().getSerializableExtra("certList");
        if(dataList == null){
            dataList = new ArrayList<Organization>();
        }

    }

    private void initLayout(){

        tv_title = (TextView)findViewById(R.id.headMiddle);
        iv_back  = (ImageView)findViewById(R.id.left1);
        listview = (ListView)findViewById(R.id.listview);

        tv_title.setText("认证信息");
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setImageResource(R.drawable.arrow_back);
        iv_back.setOnClickListener(this);


        rlayout_nodata = (RelativeLayout)findViewById(R.id.rl_data_none);
        tv_nodata = (TextView)findViewById(R.id.tv_data_none);

        // Must run after initData, because the adapter wraps the dataList instance read there.
        mAdapter = new CertificationAdapter(act,dataList,false);
        listview.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // left1 is the header's back arrow wired in initLayout. Any other id falls through
            // with no action.
            case R.id.left1:
                finish();
                break;
            default:
                break;
        }

    }

}
