/*
 * Shows the read items of one channel, whose id comes from the fragment arguments. The layout is
 * inflated once, and initView configures a TaskCommonListView2 through a builder chain: request
 * params, tag and URL, adapter and list, Gson type, and Inner callbacks that pull out each page's
 * items and page count and write the page number into the params. It then starts the first load.
 * Tapping a row opens an article or a topic screen depending on its readType.
 */
package com.galtenor.student.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.ReadChannelAdapter;
import com.galtenor.student.entity.ReadChannelInfo;
import com.galtenor.student.entity.ReadChannelInfoPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.view.TaskCommonListView2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadChannelFragment extends Fragment {
	
	private Activity act;
	private View view;

	private ReadChannelAdapter adapter;
	private ArrayList<ReadChannelInfo> rList = new ArrayList<ReadChannelInfo>();
	
	private String readChannelId;
	
	private TaskCommonListView2<ReadChannelInfoPager, ReadChannelInfo> commonListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments Bundle; getString on a null bundle would
		// throw.
		readChannelId = bundle.getString("readChannelId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so initView and the first load run only once; later calls detach the
		// cached view from its old parent before returning it.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_read_channel, container, false);
			
			initView();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	private void initView() {
		adapter = new ReadChannelAdapter(getActivity(), rList);
		commonListView = (TaskCommonListView2<ReadChannelInfoPager, ReadChannelInfo>) view.findViewById(R.id.listView);
		// The first request asks for page 1 with 10 items for this channel id.
		commonListView
				.buildParams("pageIndex", 1)
				.buildParams("pageSize", 10)
				.buildParams("readChannelId", readChannelId)
				.buildTagAndURL(0,"http://api.example/app/restful/look/readPager")
				.buildAdapter(adapter, rList)
				.buildType(new TypeToken<TaskResult<ReadChannelInfoPager>>() {}.getType())
				.buildInner(
						new TaskCommonListView2.Inner<ReadChannelInfoPager, ReadChannelInfo>() {

							@Override
							public ArrayList<ReadChannelInfo> getDatas(
									TaskResult<ReadChannelInfoPager> json) {
								// The body is assumed non-null, and its datas list is cast to
								// ArrayList.
								ReadChannelInfoPager pager = json.body;
								return (ArrayList<ReadChannelInfo>) pager.datas;
							}

							@Override
							public int getPageCount(
									TaskResult<ReadChannelInfoPager> json) {
								ReadChannelInfoPager pager = json.body;
								return pager.pageCount;
							}

							@Override
							public void updatePageIndex(JSONObject params,
									int pageIndex) throws JSONException {
								// Writes the given page number into the params under the same
								// pageIndex key that was set at build time.
								params.put("pageIndex", pageIndex);
							}
						})
				.buildOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is shifted down by one before indexing rList, so position 1
						// maps to the first item.
						ReadChannelInfo channel = rList.get(position-1);
						int readType =channel.readType;
						// readType 1 opens the article detail with readId as the articleId.
						// readType 2 opens the topic's article list with type "1". Any other
						// readType ignores the tap.
						if(readType == 1){  //文章
							Intent intent = new Intent(act,
									ArticleXiangQingActivity2.class);
							intent.putExtra("articleId", channel.readId);
							intent.putExtra("coachId", channel.coachId);
							intent.putExtra("imgPath",channel.readImage);
							intent.putExtra("title", channel.readName);
							startActivity(intent);
						}else if (readType == 2){  //话题
							Intent intent = new Intent(act, ArticleListActivity.class);
							intent.putExtra("topicId",channel.readId);
							intent.putExtra("topicImage", channel.readImage);
							intent.putExtra("topicName", channel.readName);
							intent.putExtra("topicDesc", channel.readSubTitle);
							intent.putExtra("type","1");
							startActivity(intent);
						}
					}
						
				});

		// Starts the first load with the flag set to true.
		commonListView.loadData(true);
	}
}
