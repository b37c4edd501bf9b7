/*
 * Builds one page of an action's detail pager from its fragment arguments. The Serializable
 * "detail" entry gives the title, and the "page" string chooses the layout. Page "1" hides the
 * image and lists every string in "descs", numbered from 1. Any other page loads the "img" address
 * into the ImageView through xUtils and shows "desc". The back control finishes the hosting
 * activity.
 */
package com.example.insai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.SportInfo;

import java.util.ArrayList;

import org.xutils.x;

/**
 * 动作详情的一页（SportDetailActivity）：第 1 页列出全部说明，之后每页一张图和它的说明
 */
public class ActionDetailFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_detail, container, false);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_actiondetail_title);
        ImageView iv_img = (ImageView) view.findViewById(R.id.iv_actiondetail_img);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_actiondetail_desc);
        view.findViewById(R.id.rl_actiondetail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The creator must set the arguments. The Bundle and its "detail" entry are used without a
        // null check.
        Bundle bundle = getArguments();
        SportInfo sportInfo = (SportInfo) bundle.getSerializable("detail");
        // 名字的前三个字符是编号
        tv_title.setText(sportInfo.getName().substring(3));
        if ("1".equals(bundle.getString("page"))) {
            // 第 1 页：全部说明，逐条编号
            iv_img.setVisibility(View.GONE);
            ArrayList<String> descs = bundle.getStringArrayList("descs");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < descs.size(); i++) {
                // For descs ["Stand", "Bend"] this builds "1. Stand\n\n2. Bend\n\n", and the trim
                // below removes the trailing blank lines.
                sb.append(i + 1).append(". ").append(descs.get(i)).append("\n\n");
            }
            tv_desc.setText(sb.toString().trim());
        } else {
            x.image().bind(iv_img, bundle.getString("img"));
            tv_desc.setText(bundle.getString("desc"));
        }
        return view;
    }
}
