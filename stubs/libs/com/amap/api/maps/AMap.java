// Plain stand-in for AMap's AMap (no map rendering, no network): keeps the camera; markers are clickable child views of the MapView.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    /**
     * The zoom-control setting is only stored, and this stub draws no zoom controls, whereas AMap
     * shows them by default.
     */
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private boolean cameraPending;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        place();
        cameraPending = true;
        if (view.getWidth() > 0) {
            handler.post(this::reportCamera);
        }
    }

    // Like the real map, camera callbacks wait until the map has a size.
    void onLaidOut() {
        place();
        if (cameraPending) {
            handler.post(this::reportCamera);
        }
    }

    private void reportCamera() {
        if (!cameraPending) {
            return;
        }
        cameraPending = false;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        // The marker is a plain ImageView child of the MapView rather than something the map
        // draws. With no icon the view stays empty, where AMap would show its default pin. zIndex
        // and draggable are never read, so later markers sit on top and none can be dragged.
        ImageView icon = new ImageView(view.getContext());
        if (marker.getIcon() != null) {
            icon.setImageBitmap(marker.getIcon().getBitmap());
        }
        icon.setTag(marker);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not consumed: the map centres on the marker, as AMap does.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    moveCamera(new CameraUpdate(marker.getPosition(), Float.NaN));
                }
            }
        });
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        place(icon);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        CircleView circleView = new CircleView(view.getContext(), circle);
        circleView.setTag(circle);
        view.addView(circleView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return circle;
    }

    public void clear() {
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            Object tag = view.getChildAt(i).getTag();
            if (tag instanceof Marker || tag instanceof Circle) {
                view.removeViewAt(i);
            }
        }
    }

    private void place() {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getTag() instanceof Marker) {
                place(child);
            } else if (child.getTag() instanceof Circle) {
                child.invalidate();
            }
        }
    }

    // Anchored at the bottom centre of the icon.
    private void place(View markerView) {
        Point p = getProjection().toScreenLocation(((Marker) markerView.getTag()).getPosition());
        int w = markerView.getWidth(), h = markerView.getHeight();
        Marker marker = (Marker) markerView.getTag();
        if (w == 0 && marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
            w = marker.getIcon().getBitmap().getWidth();
            h = marker.getIcon().getBitmap().getHeight();
        }
        markerView.setTranslationX(p.x - w / 2f);
        markerView.setTranslationY(p.y - h);
    }

    private class CircleView extends View {
        private final Circle circle;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CircleView(Context context, Circle circle) {
            super(context);
            this.circle = circle;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = getProjection();
            Point c = projection.toScreenLocation(circle.getCenter());
            float r = (float) (circle.getRadius() / projection.metersPerPixel());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(circle.getStrokeColor());
            paint.setStrokeWidth(circle.getStrokeWidth());
            canvas.drawCircle(c.x, c.y, r, paint);
        }
    }
}
