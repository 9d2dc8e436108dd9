/*
 * Shows one zoomable image with an optional caption, loaded through Picasso from the file argument
 * when it is set and otherwise from the url argument. Picasso reports back through onSuccess and
 * onError, which set the data or error state on the delegate that afterViews builds. Zoom changes
 * from the image view switch a fullscreen mode that hides the top bar and the caption, and Back
 * and onStop leave that mode first. The share menu sends either the file or the url with its
 * title.
 */
package fr.zenberel.modules.common.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StorageUtil;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import java.io.File;

@EFragment(R.layout.fragment_full_screen_image)
@OptionsMenu(R.menu.menu_share)
public class FullScreenImageFragment extends AbstractModuleFragment implements Callback, TouchImageView.OnZoomListener {

	@ViewById TouchImageView pictureImage;
	@ViewById TextView titleText;
	
	@FragmentArg String url;
	@FragmentArg File file;
	@FragmentArg String title;
	
	private UIStateDelegate stateDelegate;
	
	/**
	 * When false, onPrepareOptionsMenu hides the share item; it starts true, so the item shows by
	 * default.
	 */
	boolean menuShareIsPresent = true;
	MenuItem menuShare;
	
	@AfterViews
	void afterViews() {
		// The delegate must exist before loadPicture runs, because loadPicture sets its LOADING
		// state at once.
		this.stateDelegate = new UIStateDelegate(getView(), R.id.container);
		
		if(StringUtils.isEmpty(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(title);
		}
		
		pictureImage.setOnZoomListener(this);
		loadPicture();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(!menuShareIsPresent) {
			menuShare.setVisible(false);
		}
	}
	
	void loadPicture() {
		stateDelegate.setState(UIStateDelegate.UIState.LOADING);
		try {
			if(file != null)
				Picasso.get().load(file).into(pictureImage, this);
			else {
				// A leading slash marks a local path, so it is turned into a file URI for Picasso:
				// "/sdcard/a.jpg" becomes "file:/sdcard/a.jpg". The field itself is rewritten, so
				// a later share sends the prefixed form.
				if(url.startsWith("/"))
					url = "file:" + url;
				Picasso.get().load(url).into(pictureImage, this);
			}
		}
		catch(Throwable t) {
			// A null url with no file fails on startsWith and also ends up in the ERROR state
			// here.
			Logger.warn("Couldn't load pictureImage from %s or %s", file, url);
			stateDelegate.setState(UIStateDelegate.UIState.ERROR);
		}
	}
	
	public void setFullscreen(boolean fullscreen) {
		topBarConfig.setVisible(!fullscreen);
		requestNavigationBarsUpdate();

		// The caption is only toggled when a title exists, so an empty title stays hidden as
		// afterViews left it.
		if(!StringUtils.isEmpty(title)) {
			titleText.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// A hidden top bar means fullscreen; Back then leaves fullscreen and resets the zoom,
		// consuming the event instead of closing the screen.
		if (!topBarConfig.isVisible()) {
			setFullscreen(false);
			pictureImage.setZoom(pictureImage.getMinZoom());
			return true;
		} else {
			return super.onBackPressed();
		}
	}
	
	@Override
	public void onStop() {
		if(!topBarConfig.isVisible())
			setFullscreen(false);
		// Stops any pending load into this view, so its callback no longer runs after the fragment
		// has stopped.
		Picasso.get().cancelRequest(pictureImage);
		super.onStop();
	}
	
	@OptionsItem
	void menuShare() {
		if(file != null) {
			try {
				ShareUtils.shareFile(getActivity(), null, null, StorageUtil.getFilePathBitmap(file.getName()), "image/*");
			}
			catch (Exception e) {
				Logger.warn("Can't share %s", e, file.getAbsolutePath());
			}
		}
		else
			ShareUtils.shareUrlOrText(getActivity(), title, url);
	}

	@Override
	public void onSuccess() {
		stateDelegate.setState(UIStateDelegate.UIState.DATA);
	}

	@Override
	public void onError(Exception e) {
		stateDelegate.error(e);
	}

	@Override
	public void notifyZoomChange() {
		// Fullscreen while zoomed in beyond the minimum zoom
		if(pictureImage != null && pictureImage.getCurrentZoom() > pictureImage.getMinZoom()){
			setFullscreen(true);
		}
		else if(pictureImage != null && pictureImage.getCurrentZoom() <= pictureImage.getMinZoom()){
			setFullscreen(false);
		}
	}
	
}
