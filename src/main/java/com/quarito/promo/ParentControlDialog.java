/*
 * Shows a parental gate: a dialog that names three distinct digits from one to nine and opens the
 * ad's link only after the grid buttons are tapped in that order. confirmAndOpenURI packs the
 * link, target app id and click source into the arguments, onCreate reads them back, onCreateView
 * wires the grid, and onResume resets the taps and draws a new puzzle. Each distinct tap is
 * appended to solution; after the third, the check either records the click through Promo and
 * opens the store, or shakes the dialog and starts over with a new puzzle.
 */
package com.quarito.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This dialog asks to tap three numbers in the given order before opening market/browser after ad click
 */
public final class ParentControlDialog extends DialogFragment {

	public static final String TAG = ParentControlDialog.class.getSimpleName();

	private String uri;
	private ClickSource clickSource;
	private String appId;

	// UI references
	View root;
	GridLayout grid;
	TextView hint;

	/**
	 * The three digits, in the order they must be tapped.
	 */
	final ArrayList<Integer> puzzle = new ArrayList<>();

	/**
	 * Distinct digits tapped so far, in tap order; countLeft is how many more are needed before
	 * the check runs.
	 */
	final List<Integer> solution = new ArrayList<>();
	int countLeft = 3;

	/**
	 * The values go into fragment arguments, not fields, so they are still there if the fragment
	 * is recreated.
	 */
	static void confirmAndOpenURI(FragmentManager manager, String uriToOpen, String targetAppId, ClickSource clickSource) {
		final Bundle args = new Bundle();
		args.putString("uri", uriToOpen);
		args.putString("id", targetAppId);
		args.putSerializable("type", clickSource);

		final ParentControlDialog dialog = new ParentControlDialog();
		dialog.setArguments(args);
		dialog.show(manager, TAG);
	}

	private static void openStore(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			final Pattern pattern = Pattern.compile(".*[?]id=(.*)");
			final Matcher matcher = pattern.matcher(uri);
			if (!matcher.matches()) {
				// A link with no ?id=, or with id after another parameter, goes to the same catch
				// block as a missing market app: the error is reported and the original link is
				// opened instead.
				throw new ActivityNotFoundException("Package pattern does not match: " + uri);
			}
			final String pkg = matcher.group(1);
			if (!TextUtils.isEmpty(pkg)) {
				intent.setData(Uri.parse(String.format("market://details?id=%s", pkg)));
				context.startActivity(intent);
			} else {
				throw new ActivityNotFoundException("Package part is empty:"+uri);
			}
		} catch (ActivityNotFoundException e) {
			Promo.getInstance().getReporter().report(e);
			intent.setData(Uri.parse(uri));
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() == null) {
			throw new IllegalArgumentException("no args");
		}

		uri = getArguments().getString("uri");
		clickSource = (ClickSource) getArguments().getSerializable("type");
		appId = getArguments().getString("id");

		if (uri == null || clickSource == null || appId == null) {
			throw new IllegalArgumentException("some args are null");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content view is set, which happens
		// after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		root = inflater.inflate(R.layout.parent_control, container, false);
		grid = root.findViewById(R.id.grid);
		hint = root.findViewById(R.id.hint);

		// Every grid child shares one listener, which tells the digits apart by view id.
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).setOnClickListener(puzzleItemClickListener);
		}

		root.findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return root;
	}

	/**
	 * A fresh puzzle is drawn each time the dialog returns to the foreground, and the taps and
	 * selection made for the one before are cleared.
	 */
	@Override
	public void onResume() {
		super.onResume();
		solution.clear();
		countLeft = 3;
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).setSelected(false);
		}
		generatePuzzle();
	}

	private void generatePuzzle() {
		puzzle.clear();
		// Drawing until three unused values appear always ends, because nine values are available.
		final Random random = new Random(System.currentTimeMillis());
		int count = 3;
		while (count > 0) {
			int i = random.nextInt(9) + 1;
			if (!puzzle.contains(i)) {
				puzzle.add(i);
				count--;
			}
		}

		hint.setText(getString(R.string.hint_format,
				valueToString(puzzle.get(0)),
				valueToString(puzzle.get(1)),
				valueToString(puzzle.get(2))));
	}

	private String valueToString(int i) {
		final String label;
		switch (i) {
			case 1:
				label = getString(R.string.one);
				break;
			case 2:
				label = getString(R.string.two);
				break;
			case 3:
				label = getString(R.string.three);
				break;
			case 4:
				label = getString(R.string.four);
				break;
			case 5:
				label = getString(R.string.five);
				break;
			case 6:
				label = getString(R.string.six);
				break;
			case 7:
				label = getString(R.string.seven);
				break;
			case 8:
				label = getString(R.string.eight);
				break;
			case 9:
				label = getString(R.string.nine);
				break;
			default:
				// Only values outside generatePuzzle's range of 1 to 9 reach this.
				throw new IllegalArgumentException("Should be within range 1 - 9");
		}
		return label;
	}

	private void runShakeAnimation() {
		root.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
	}

	private final View.OnClickListener puzzleItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setSelected(true);
			// A view whose id matches none of the nine digits counts as 1.
			int value = 1;

			if (v.getId() == R.id.one) {
				value = 1;
			} else if (v.getId() == R.id.two) {
				value = 2;
			} else if (v.getId() == R.id.three) {
				value = 3;
			} else if (v.getId() == R.id.four) {
				value = 4;
			} else if (v.getId() == R.id.five) {
				value = 5;
			} else if (v.getId() == R.id.six) {
				value = 6;
			} else if (v.getId() == R.id.seven) {
				value = 7;
			} else if (v.getId() == R.id.eight) {
				value = 8;
			} else if (v.getId() == R.id.nine) {
				value = 9;
			}

			// Repeat taps on a digit already chosen are ignored, so the check always sees three
			// distinct digits.
			if (!solution.contains(value)) {
				solution.add(value);
				countLeft--;
				if (countLeft == 0) {
					checkSolution();
				}
			}
		}

		private void checkSolution() {
			boolean correct = true;
			// Order matters: for the puzzle 4, 7, 2 the taps 4, 7, 2 pass, while 7, 4, 2 fail.
			for (int i = 0; i < 3; i++) {
				if (!solution.get(i).equals(puzzle.get(i))) {
					correct = false;
					break;
				}
			}

			if (correct) {
				onSuccess();
			} else {
				onWrong();
			}
		}

		private void onWrong() {
			// Resets taps, puzzle and selection just as onResume does, then shakes the dialog.
			solution.clear();
			generatePuzzle();
			for (int i = 0; i < grid.getChildCount(); i++) {
				grid.getChildAt(i).setSelected(false);
			}
			countLeft = 3;
			runShakeAnimation();
		}

		private void onSuccess() {
			// dismiss() only queues the removal, so getActivity() still returns the host for
			// openStore; executePendingTransactions then carries out the removal at once.
			dismiss();
			Promo.getInstance().trackClick(appId, clickSource);
			openStore(getActivity(), uri);
			getFragmentManager().executePendingTransactions();
		}
	};
}
