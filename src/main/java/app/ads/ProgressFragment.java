/*
 * Full-screen loading indicator. newInstance stores a transparency flag in the arguments.
 * onViewCreated uses it to pick a shadow-layer or black background and tints the spinner. Each
 * time the fragment detaches, the optional DismissListener is notified, whatever removed the
 * fragment.
 */
package app.ads;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valvozo.android.R;

public class ProgressFragment extends Fragment {

	private DismissListener dismissListener;

	public static ProgressFragment newInstance(boolean transparent) {
		ProgressFragment progressFragment = new ProgressFragment();
		Bundle args = new Bundle();
		args.putBoolean("TRANSPARENT", transparent);
		progressFragment.setArguments(args);
		return progressFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.color_tv_layout_progress, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewGroup loaderLayout = (ViewGroup) view.findViewById(R.id.ctv_layoutLoader);
		// Falls back to transparent if the argument is missing. newInstance always sets it.
		boolean transparent = getArguments().getBoolean("TRANSPARENT", true);
		int screenColor = transparent ? R.color.color_tv_shadow_layer : R.color.color_tv_black;
		loaderLayout.setBackgroundColor(getResources().getColor(screenColor));

		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ctv_pbLoader);
		// SRC_IN replaces the spinner drawable's colour with the tint and keeps the drawable's
		// alpha.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_tv_google_play), android.graphics.PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Fires after the base onDetach, and only if a listener was set through
		// setDismissListener.
		if (dismissListener != null) dismissListener.onDismiss();
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}


	public interface DismissListener {
		void onDismiss();
	}
}
