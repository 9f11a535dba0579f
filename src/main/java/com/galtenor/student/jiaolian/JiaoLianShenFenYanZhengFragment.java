package com.galtenor.student.jiaolian;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galtenor.student.adapter.JiaoLianShenFenadapter;
import com.galtenor.student.entity.IdentyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 身份验证: the coach's certificates, one image with its name per row.
 */
public class JiaoLianShenFenYanZhengFragment extends Fragment {

	private List<IdentyEntity> identyList = new ArrayList<IdentyEntity>();

	/** Needed when the system recreates the fragment; the list is then empty. */
	public JiaoLianShenFenYanZhengFragment() {
	}

	public JiaoLianShenFenYanZhengFragment(List<IdentyEntity> identyList) {
		if (identyList != null) {
			this.identyList = identyList;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new JiaoLianShenFenadapter(getActivity(), new ArrayList<IdentyEntity>(identyList)));
		return listView;
	}
}
