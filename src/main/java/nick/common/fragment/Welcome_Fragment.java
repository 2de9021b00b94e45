package nick.common.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorratra.hybsc.R;

/**
 * Welcome picture laid over the start screen. Its base is clickable in the layout, so taps do not
 * reach the views below it.
 */
public class Welcome_Fragment extends Fragment {

	RelativeLayout base_RelativeLayout;
	ImageView welcomeImageView;

	public Welcome_Fragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcome_fragment, container, false);

		base_RelativeLayout = (RelativeLayout)
				view.findViewById(R.id.welcome_fragment_base);
		welcomeImageView = (ImageView)view.findViewById(R.id.welcome_fragment_img);

		return view;
	}
}
