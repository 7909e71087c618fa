package com.google.android.gms.maps;

public final class R
{

    private R()
    {
    }

    public static final class attr
    {

        private attr()
        {
        }

        public static final int ambientEnabled = 0x7f040029;
        public static final int backgroundColor = 0x7f040033;
        public static final int cameraBearing = 0x7f04005d;
        public static final int cameraMaxZoomPreference = 0x7f04005e;
        public static final int cameraMinZoomPreference = 0x7f04005f;
        public static final int cameraTargetLat = 0x7f040060;
        public static final int cameraTargetLng = 0x7f040061;
        public static final int cameraTilt = 0x7f040062;
        public static final int cameraZoom = 0x7f040063;
        public static final int latLngBoundsNorthEastLatitude = 0x7f04011e;
        public static final int latLngBoundsNorthEastLongitude = 0x7f04011f;
        public static final int latLngBoundsSouthWestLatitude = 0x7f040120;
        public static final int latLngBoundsSouthWestLongitude = 0x7f040121;
        public static final int liteMode = 0x7f04016e;
        public static final int mapId = 0x7f040171;
        public static final int mapType = 0x7f040172;
        public static final int uiCompass = 0x7f04021f;
        public static final int uiMapToolbar = 0x7f040220;
        public static final int uiRotateGestures = 0x7f040221;
        public static final int uiScrollGestures = 0x7f040222;
        public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f040223;
        public static final int uiTiltGestures = 0x7f040224;
        public static final int uiZoomControls = 0x7f040225;
        public static final int uiZoomGestures = 0x7f040226;
        public static final int useViewLifecycle = 0x7f040228;
        public static final int zOrderOnTop = 0x7f040235;
    }

    public static final class id
    {

        private id()
        {
        }

        public static final int hybrid = 0x7f0900ce;
        public static final int none = 0x7f09015b;
        public static final int normal = 0x7f09015c;
        public static final int satellite = 0x7f090173;
        public static final int terrain = 0x7f0901b2;
    }

    public static final class styleable
    {

        private styleable()
        {
        }

        public static final int MapAttrs_ambientEnabled;
        public static final int MapAttrs_backgroundColor;
        public static final int MapAttrs_cameraBearing;
        public static final int MapAttrs_cameraMaxZoomPreference;
        public static final int MapAttrs_cameraMinZoomPreference;
        public static final int MapAttrs_cameraTargetLat;
        public static final int MapAttrs_cameraTargetLng;
        public static final int MapAttrs_cameraTilt;
        public static final int MapAttrs_cameraZoom;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude;
        public static final int MapAttrs_liteMode;
        public static final int MapAttrs_mapId;
        public static final int MapAttrs_mapType;
        public static final int MapAttrs_uiCompass;
        public static final int MapAttrs_uiMapToolbar;
        public static final int MapAttrs_uiRotateGestures;
        public static final int MapAttrs_uiScrollGestures;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom;
        public static final int MapAttrs_uiTiltGestures;
        public static final int MapAttrs_uiZoomControls;
        public static final int MapAttrs_uiZoomGestures;
        public static final int MapAttrs_useViewLifecycle;
        public static final int MapAttrs_zOrderOnTop;
        public static final int MapAttrs[] = {
            0x7f040029, 0x7f040033, 0x7f04005d, 0x7f04005e, 0x7f04005f, 0x7f040060, 0x7f040061, 0x7f040062, 0x7f040063, 0x7f04011e, 
            0x7f04011f, 0x7f040120, 0x7f040121, 0x7f04016e, 0x7f040171, 0x7f040172, 0x7f04021f, 0x7f040220, 0x7f040221, 0x7f040222, 
            0x7f040223, 0x7f040224, 0x7f040225, 0x7f040226, 0x7f040228, 0x7f040235
        };

        static 
        {
            MapAttrs_ambientEnabled = 0;
            MapAttrs_backgroundColor = 1;
            MapAttrs_cameraBearing = 2;
            MapAttrs_cameraMaxZoomPreference = 3;
            MapAttrs_cameraMinZoomPreference = 4;
            MapAttrs_cameraTargetLat = 5;
            MapAttrs_cameraTargetLng = 6;
            MapAttrs_cameraTilt = 7;
            MapAttrs_cameraZoom = 8;
            MapAttrs_latLngBoundsNorthEastLatitude = 9;
            MapAttrs_latLngBoundsNorthEastLongitude = 10;
            MapAttrs_latLngBoundsSouthWestLatitude = 11;
            MapAttrs_latLngBoundsSouthWestLongitude = 12;
            MapAttrs_liteMode = 13;
            MapAttrs_mapId = 14;
            MapAttrs_mapType = 15;
            MapAttrs_uiCompass = 16;
            MapAttrs_uiMapToolbar = 17;
            MapAttrs_uiRotateGestures = 18;
            MapAttrs_uiScrollGestures = 19;
            MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
            MapAttrs_uiTiltGestures = 21;
            MapAttrs_uiZoomControls = 22;
            MapAttrs_uiZoomGestures = 23;
            MapAttrs_useViewLifecycle = 24;
            MapAttrs_zOrderOnTop = 25;
        }
    }

}
