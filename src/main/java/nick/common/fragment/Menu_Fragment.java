/*
 * Shows four tappable areas and keeps at most one of them marked selected. Taps go to the host
 * activity when it implements OnMenuListener. onCreateView must run before setM3MsgNum, setM2Show
 * or M_x_Show, because those use the views it looks up. _canOp gates only user taps; M_x_Show
 * changes the selection whatever its value. Area three carries a count badge, and the host can
 * swap area two's image.
 */
package nick.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratra.hybsc.R;

public class Menu_Fragment extends Fragment {

	/**
	 * When false, taps change neither the selection nor the host callbacks.
	 */
	private boolean _canOp = true;
	public void setCanOp(boolean b) {
		_canOp = b;
	}
	
	RelativeLayout m1_RelativeLayout,
			m2_RelativeLayout,
			m3_RelativeLayout,
			m4_RelativeLayout;
	private ImageView m2_ImageView;
	private TextView m3_num_TextView;

	public Menu_Fragment() {}

	/**
	 * The host activity implements this to hear about taps. Each callback passes this fragment, so
	 * one activity can tell several menus apart.
	 */
	public interface OnMenuListener {
		void onM1(Menu_Fragment frag);
		void onM2(Menu_Fragment frag);
		void onM3(Menu_Fragment frag);
		void onM4(Menu_Fragment frag);
	}

	/**
	 * Zero or a negative count hides the badge; INVISIBLE keeps its layout space. For example, 3
	 * shows "3", while 0 hides the badge and leaves the old text in place.
	 */
	public void setM3MsgNum(int v) {
		if(v <= 0) {
			m3_num_TextView.setVisibility(View.INVISIBLE);
		} else {
			m3_num_TextView.setVisibility(View.VISIBLE);
			m3_num_TextView.setText(Integer.toString(v));
		}
	}
	
	/**
	 * img is a drawable resource id, passed straight to the image view.
	 */
	public void setM2Show(int img) {
		m2_ImageView.setImageResource(img);
	}

	/**
	 * One listener serves all four areas and dispatches on the clicked view's id. The selection is
	 * updated before the host is told, so the callback sees the new state. If the activity is null
	 * or lacks the interface, only the selection changes.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(_canOp) {
				Activity a = getActivity();
				switch (v.getId()) {
				case R.id.menu_fragment_m1:
					m1_RelativeLayout.setSelected(true);
					m2_RelativeLayout.setSelected(false);
					m3_RelativeLayout.setSelected(false);
					m4_RelativeLayout.setSelected(false);
					if (a instanceof OnMenuListener) {
						((OnMenuListener) a).onM1(Menu_Fragment.this);
					}
					break;
				case R.id.menu_fragment_m2:
					m2_RelativeLayout.setSelected(true);
					m1_RelativeLayout.setSelected(false);
					m3_RelativeLayout.setSelected(false);
					m4_RelativeLayout.setSelected(false);
					if (a instanceof OnMenuListener) {
						((OnMenuListener) a).onM2(Menu_Fragment.this);
					}
					break;
				case R.id.menu_fragment_m3:
					m3_RelativeLayout.setSelected(true);
					m1_RelativeLayout.setSelected(false);
					m2_RelativeLayout.setSelected(false);
					m4_RelativeLayout.setSelected(false);
					if (a instanceof OnMenuListener) {
						((OnMenuListener) a).onM3(Menu_Fragment.this);
					}
					break;
				case R.id.menu_fragment_m4:
					m4_RelativeLayout.setSelected(true);
					m1_RelativeLayout.setSelected(false);
					m2_RelativeLayout.setSelected(false);
					m3_RelativeLayout.setSelected(false);
					if (a instanceof OnMenuListener) {
						((OnMenuListener) a).onM4(Menu_Fragment.this);
					}
					break;
				}
			}
		}
	};
	/**
	 * Selects area iVal (1 to 4) without notifying the host. Any other value leaves all four areas
	 * unselected.
	 */
	public void M_x_Show(int iVal) {
		m1_RelativeLayout.setSelected(false);
		m2_RelativeLayout.setSelected(false);
		m3_RelativeLayout.setSelected(false);
		m4_RelativeLayout.setSelected(false);
		switch(iVal)
		{
		case 1:{ m1_RelativeLayout.setSelected(true); break;}
		case 2:{ m2_RelativeLayout.setSelected(true); break;}
		case 3:{ m3_RelativeLayout.setSelected(true); break;}
		case 4:{ m4_RelativeLayout.setSelected(true); break;}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.menu_fragment, container, false);
		
		m1_RelativeLayout = (RelativeLayout)
				view.findViewById(R.id.menu_fragment_m1);
		m1_RelativeLayout.setOnClickListener(myOnClickListener);
		m2_RelativeLayout = (RelativeLayout)
				view.findViewById(R.id.menu_fragment_m2);
		m2_RelativeLayout.setOnClickListener(myOnClickListener);		
		m2_ImageView = (ImageView)
				view.findViewById(R.id.menu_fragment_m2_img);
		m3_RelativeLayout = (RelativeLayout)
				view.findViewById(R.id.menu_fragment_m3);
		m3_RelativeLayout.setOnClickListener(myOnClickListener);
		// This is the badge view that setM3MsgNum shows or hides.
		m3_num_TextView = (TextView)view.findViewById(R.id.menu_fragment_m3_dot);
		m4_RelativeLayout = (RelativeLayout)
				view.findViewById(R.id.menu_fragment_m4);
		m4_RelativeLayout.setOnClickListener(myOnClickListener);

		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
