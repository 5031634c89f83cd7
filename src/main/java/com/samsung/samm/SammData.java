package com.samsung.samm;

import android.graphics.Bitmap;

import com.samsung.samm.common.AnimationSettings;

/**
 * Data exposed by the library. Several getter names do not match what the implementing class
 * returns, so read SammLibrary before relying on a name.
 */
public abstract interface SammData
        extends SammTextInfo, SammMarker
{
    /**
     * 데이터 리스너 설정
     */
    public abstract void setOnDataListener(SammDataListener l);

    /**
     * 초기화 결과 값
     *
     * @return 라이브러리 초기화 값
     */
    public abstract boolean isInitialized();

    /**
     * 배경화면 색 설정
     *
     * @param color 배경화면 색
     * @return 설정 값
     */
    public abstract boolean setBackgroundColor(int color);

    /**
     * 애니메이션 정보
     *
     * @return 애니메이션 정보
     */
    public abstract AnimationSettings getAnimationSettings();

    /**
     * 앱 설명
     *
     * @return 앱 이름, 버전, 유형
     */
    public abstract String getAppDescription();

    /**
     * 앱 이름
     *
     * @return 앱 이름
     */
    public abstract String getAppName();

    /**
     * 앱 주 버전
     *
     * @return 앱 주 버전
     */
    public abstract int getFillType();

    /**
     * 앱 부 버전
     *
     * @return 앱 부 버전
     */
    public abstract int getFillColor();

    /**
     * 앱 유형
     *
     * @return 앱 유형
     */
    public abstract String getAppType();

    /**
     * Returns the engine's temp path, which is null after construction in the shown code.
     */
    public abstract String getBackgroundImagePath();

    /**
     * Returns the engine's background name rather than a foreground value.
     */
    public abstract String getForegroundImagePath();

    /**
     * Returns the engine's foreground name rather than a clear-image value.
     */
    public abstract String getClearImagePath();

    public abstract String getClearName();

    /**
     * 작성자 이미지 비트맵
     *
     * @return 작성자 이미지 비트맵
     */
    public abstract Bitmap getBackgroundBitmap();

    public abstract long getDuration();

    public abstract String getVoiceName();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * 태그 목록
     *
     * @return 태그 목록
     */
    public abstract String[] getTags();

    /**
     * Zero when the engine is missing.
     */
    public abstract int getFrameCount();

    /**
     * 배경화면 배경
     *
     * @return 배경화면 색
     */
    public abstract int getBackgroundColor();

    /**
     * 배경화면 플래그
     *
     * @return 배경화면 색 플래그
     */
    public abstract int getBackgroundFillColor();

    /**
     * 배경 화면 이름
     *
     * @return 배경화면 이름
     */
    public abstract String getBackgroundFileName();

    /**
     * 배경 이미지 파일 명
     *
     * @return 배경 이미지 파일 명
     */
    public abstract String getBackgroundImageFileName();

    /**
     * 투명 이미지 명
     *
     * @return 투명 이미지 명
     */
    public abstract String getClearImageFileName();

    /**
     * Returns -1 unless the engine info type is 1, otherwise a value in 0..155.
     */
    public abstract int getForegroundFillColor();

    public abstract String getThumbnailName();

    /**
     * 객체 수량
     *
     * @return 객체 수량
     */
    public abstract int getObjectCount();
}
