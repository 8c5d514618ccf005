/*
 * Animates a map view on a background thread in roughly 30 ms ticks, reporting each step through
 * DraggingCallback. The animation is a decelerating fling, a zoom, or a move that pans to a point
 * and then zooms, followed by easing the rotation toward mTargetRotate. The drag, zoom and move
 * starters stop and join the running animation, then set the shared fields and start a new thread
 * on this Runnable. A zoom asked for during a move, or a move during a zoom, is deferred: a
 * HasWork thread waits on a static token queue until run's rotation loop releases a token.
 */
package com.skt.Tmap;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DraggingAnimateThread implements Runnable
{
	/**
	 * Set from other threads to end the main loop at its next check; the rotation loop after it
	 * still runs.
	 */
	private volatile boolean mStopped;
	private float mCurX, mCurY, mCurZ;
	private float mVx, mVy;
	private float mAx, mAy;
	private byte mDirX, mDirY, mDirZ, mDirIntZ;
	private long mTime;
	private int mTargetZoom;
	private float mTargetRotate;
	private double mTargetLat, mTargetLon;	
	private boolean mNotifyListener;
	private float mMoveX, mMoveY;
	private double mMoveLat, mMoveLon;
	private int mEndZ, mIntZ, mTimeZEnd, mTimeZInt, mTimeMove;
	/**
	 * 0 zooms toward mIntZ, 1 pans toward mMoveX/mMoveY, 2 zooms toward mEndZ; only read when
	 * mAnimateDrag is false.
	 */
	private byte mPhaseOfMoving;
	
	/**
	 * Non-null from the start of run until its end, which isDraggingAnimating reports and
	 * stopDraggingAnimatingSync joins on.
	 */
	private volatile Thread mCurThread;
	/**
	 * setDraggingCallback must be called before startDraggingZooming or startDraggingMoving, which
	 * call zoomStart on the callback directly.
	 */
	public DraggingAnimateThread(TMapView _mapView)
	{
		mAnimateDrag = true;
		mPhaseOfMoving = -1;
		mCurThread = null;
		mCallback = null;
		mTargetZoom = 0;
		mTargetRotate = 0;
		mTargetLat = 0;
		mTargetLon = 0;
		mMapView  = _mapView;
	}
	
	public interface DraggingCallback
	{
		void drag(float curX, float curY, float newX, float newY, boolean notifyListener);
		void zoom(float zoomLevel, boolean notifyListener);
		void setTMapPoint(double lat, double lon, boolean notifyListener);
		void zoomStart(int currentZoom, int finishZoom);
		void zoomEnd(float zoomLevel);
		void rotate(float rotate);
		float getRotateData();
	}
	
	public void run()
	{
		float curZoom, deltaZ, intZ;
		curZoom = mCurZ;
		
		// 줌 변화량: 차이가 크면 20단계, 아니면 10단계로 나눈다
		int zoomSteps = 10;
		// A zoom of 10 to 15 differs by 5, so 20 steps of 0.25; 10 to 12 differs by 2, not over 2,
		// so 10 steps of 0.2.
		if ((Math.abs(mCurZ - mEndZ) > 2))
			zoomSteps = 20;
		deltaZ = Math.abs(mCurZ - mEndZ) / zoomSteps;
		
		mCurThread = Thread.currentThread();
		
		try
		{
			while ( !mStopped )
			{			
				Thread.sleep(30);				
				final long curTime = System.currentTimeMillis();				
				final int timeDelta = (int)(curTime - mTime);				
				float newX;
				float newY;
				
				if(mAnimateDrag)
				{
					if(mVx > 0)
						newX = mCurX + (mDirX * mVx * timeDelta);
					else
						newX = mCurX;
				} else
					newX = mCurX;
				
				if(mAnimateDrag)
				{
					if(mVy > 0)
						newY = mCurY + (mDirY * mVy * timeDelta);
					else
						newY = mCurY;
				} else {
					newY = mCurY;
				}
			
				if(!mAnimateDrag)
				{
					if((mPhaseOfMoving == 0) || (mPhaseOfMoving == 2))
					{
						float targetZoom;
						float newCurZ;
			
			
						if(mPhaseOfMoving == 2)
							targetZoom = mDirZ;
						else
							targetZoom = mDirIntZ;
			
						if(mPhaseOfMoving == 2)
							intZ = mEndZ;
						else
							intZ = mIntZ;
			
			
						// Each tick moves deltaZ toward the goal and clamps at it, so 10 to 12 in
						// steps of 0.2 reaches 12 after about ten ticks, the clamp keeping it from
						// overshooting.
						if(targetZoom < 0){
							newCurZ = curZoom - deltaZ;
							if(newCurZ < intZ){
								newCurZ = intZ;
							}
						}else{
							newCurZ = curZoom + deltaZ;
							if(newCurZ > intZ){
								newCurZ = intZ;
							}
						}
			
						curZoom = newCurZ;
			
					} else
					{
						if(mTimeMove > 0)
						{
							// With mTimeMove 500 and a 30 ms tick, each step adds 6 percent of the
							// offset: for mMoveX 100 that is 6 px, and the 17th step is clamped to
							// 100.
							newX += (mMoveX * timeDelta / mTimeMove);
							newY += (mMoveY * timeDelta / mTimeMove);
	
							if((mMoveX > 0) == (newX > mMoveX))
								newX = mMoveX;
	
							if((mMoveY > 0) == (newY > mMoveY))
								newY = mMoveY;
						}
					}
				}
			
				if(!mStopped && (mCallback != null))
				{
					// Fling and pan report old and new positions through drag; zoom phases report
					// the new level through zoom.
					if(mAnimateDrag || mPhaseOfMoving == 1)
					{
						mCallback.drag(mCurX, mCurY, newX, newY, mNotifyListener);
					} else
					{
						mCallback.zoom(curZoom, mNotifyListener);
					}
				}
				
				mTime = curTime;
			
				if(mAnimateDrag)
				{
					// Speed falls by a fixed amount per ms: vx 2 gives mAx 0.0028, so it reaches
					// 0.5 after about 536 ms, and the fling ends once both axes are at or below
					// 0.5.
					mVx -= mAx * timeDelta;
					mVy -= mAy * timeDelta;
		
					mCurX = newX;
					mCurY = newY;
		
					if(mVx <= 0.5f && mVy <= 0.5f)
						break;
		
				} else
				{
					if(mPhaseOfMoving == 0)
					{
						mCurZ = curZoom;
						if(Math.abs(curZoom - mIntZ) < 0.0000001)
						{
							mCurX = 0;
							mCurY = 0;
							mPhaseOfMoving++;
						}
					} else if(mPhaseOfMoving == 2)
					{
						mCurZ = curZoom;
						if((Math.abs(curZoom - mEndZ) < 0.0000001) || (mEndZ == mCurZ))
							break;
					} else
					{
						mCurX = newX;
						mCurY = newY;
						// Clamping makes both coordinates land exactly on the target; then phase 2
						// starts and the map centre is set to the destination.
						if((Math.abs(mCurX - mMoveX) < 0.0000001) && (Math.abs(mCurY - mMoveY) < 0.0000001))
						{
							mPhaseOfMoving++;
							mCallback.setTMapPoint(mMoveLat, mMoveLon, mNotifyListener);
						}
					}
				}
			}
			
			boolean rotating = true;
			// zoomEnd is reported only when mPhaseOfMoving is above zero, never with the -1 that
			// rotateStart sets.
			if(mPhaseOfMoving > 0 && mCallback != null)
				mCallback.zoomEnd(mEndZ);
			while (rotating && mCallback != null)
			{
				final float deltaAngle = mTargetRotate - mCallback.getRotateData();				
				float mappedAngle = deltaAngle;
				// Picks the shorter way round: target 10 against current 350 gives delta -340,
				// mapped to 20, so the view turns forward 20 rather than back 340.
				if((Math.abs(deltaAngle + 360f) % 360f) < (Math.abs(deltaAngle - 360f) % 360f))
					mappedAngle = deltaAngle + 360f;
				else
					mappedAngle = deltaAngle - 360f;

				mappedAngle %= 360f;
				
				if(Math.abs(mappedAngle) > 0){
					Thread.sleep(60);
					
					// Each 60 ms pass turns a tenth of the remaining angle, so 20 gives 2 then 1.8
					// and so on; below one degree it snaps to the target.
					if((Math.abs(mappedAngle) < 1.0f)){
						mCallback.rotate(mTargetRotate);
						rotating = false;
					} else			
						mCallback.rotate((mCallback.getRotateData() + ((Math.abs(mappedAngle) / 10.0f) * Math.signum(mappedAngle))) % 360.0f);
					
				} else
					rotating = false;
			
				// Each pass resets workType and, while deferred requests are counted, puts one
				// token in the queue to wake one waiting HasWork; put blocks if three tokens are
				// unclaimed.
				workType = WORKTYPE_NONE;
				if (nextWork.get() > 0) {
					
					queue.put(nextWork.get());
					
					hasNextWork = false;
					
					nextWork.decrementAndGet();
						
				}
				
			}
		} catch(InterruptedException ie)
		{
		}
		mCurThread = null;
	}
	
	public boolean isDraggingAnimating()
	{
		return mCurThread != null;
	}

	public void stopDraggingAnimatingSync()
	{
		mStopped = true;
		
		// Workers that have not yet checked hasNextWork will skip their request; ones already
		// waiting on the queue are not affected.
		hasNextWork = false;
				
		while (mCurThread != null)
			try {
				mCurThread.join();
			} catch (InterruptedException e) {				
			}
	}
	
	public void stopDraggingAnimating()
	{
		mStopped = true;	
	}
	
	// Zooming 작업 큐에 적재하는 클래스	
	class HasWork extends Thread {
		
		/**
		 * Shared with every other HasWork and with run, which supplies the tokens this worker
		 * takes.
		 */
		private BlockingQueue<Integer> queue;
		private String name;
		
		double currentLat;
		double currentLon;
		double finishLat;
		double finishLon;
		float rotate;
		boolean notifyListener;
		
		int startZoom; // zooming(시작 level)
		int endzoom; // zooming(종료 level : int형)
		int tileSize;
		
		int type; // work type : zooming | move
		
		public HasWork(BlockingQueue<Integer> queue, int startZoom, int endzoom, int type) {
			
			this.queue = queue;
			this.startZoom = startZoom;
			this.endzoom = endzoom;
			this.type = type;
			
		}
		
		public HasWork(BlockingQueue<Integer> queue, double currentLat, double currentLon, double finishLat, double finishLon,
				int startZoom, int endzoom, int tileSize, float rotate, boolean notifyListener, int type) {
			
			this.queue = queue;
			
			this.currentLat = currentLat;
			this.currentLon = currentLon;
			this.finishLat = finishLat;
			this.finishLon = finishLon;
			
			this.startZoom = startZoom;
			this.endzoom = endzoom;
			this.tileSize = tileSize;
			
			this.rotate = rotate;
			this.notifyListener = notifyListener;
			this.type = type;
			
		}
		
		public void run() {			
			
			// Each worker waits for a token from the shared queue, then replays its stored
			// request once, if hasNextWork is still true.
			if (hasNextWork) {
				try {
					queue.take(); // blocking queue 사용 - queue에 데이터가 있으면 take하고, queue에 데이터가 없으면 blocking 상태가 되며,
								// queue에 데이터가 add되면 다시 깨어나게 된다.
					
					if (type == WORKTYPE_ZOOM) {
						startDraggingZooming(startZoom, endzoom);
					} else if (type == WORKTYPE_MOVE) {
						// Both zoom arguments are the map's current zoom, so the replayed move
						// pans without changing the level.
						startDraggingMoving(currentLat, currentLon, finishLat, finishLon, mMapView.getZoom(), mMapView.getZoom(), tileSize, rotate, notifyListener);
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	public void startDraggingZooming(float startZoom, int endZoom)
	{
		
		// Deferred only when a move is in progress; with no work or another zoom, this zoom
		// replaces the running animation.
		if (workType != WORKTYPE_NONE && workType != WORKTYPE_ZOOM) {
			
			nextWork.incrementAndGet();
			
			hasNextWork = true;
	                
	        // zooming 작업을 큐에 적재하는 과정
			new HasWork(
					queue, 
					Math.round(startZoom), 
					endZoom, 
					WORKTYPE_ZOOM).start();
				
		} else {
			
			workType = WORKTYPE_ZOOM;
			
			stopDraggingAnimatingSync();
			
			mTargetZoom = 0;

			mNotifyListener = false;

			if(startZoom < endZoom)
				mDirZ = 1;
			else
				mDirZ = -1;
			
			mCurZ = startZoom;
			mEndZ = endZoom;
			mTimeZEnd = 500;
			mPhaseOfMoving = 2;
			mAnimateDrag = false;			
			mTime = System.currentTimeMillis();			
			mStopped = false;
			mCallback.zoomStart(Math.round(startZoom), endZoom);
			
			new Thread(this, "Animatable Zooming").start();
			
		}
	}
	
	public void startDraggingMoving(double currentLat, double currentLon, double finishLat, double finishLon,
		int startZoom, int endzoom, int tileSize, float rotate, boolean notifyListener)
	{	
		if (workType != WORKTYPE_NONE && workType != WORKTYPE_MOVE) {
			
			nextWork.incrementAndGet();

			hasNextWork = true;

			// 작업을 큐에 적재하는 과정
			new HasWork(
					queue, 
					currentLat, 
					currentLon, 
					finishLat, 
					finishLon, 
					startZoom, 
					endzoom, 
					tileSize, 
					rotate, 
					notifyListener, 
					WORKTYPE_MOVE)
					.start();
			
		} else {
			
			workType = WORKTYPE_MOVE;
		
			// Like the zoom and drag paths, this waits for the old thread to end.
			stopDraggingAnimatingSync();		
							
			mTargetLat = finishLat;
			mTargetLon = finishLon;
			mTargetZoom = endzoom;	
			mNotifyListener = notifyListener;	
			
			
			mCurZ = startZoom;
			mIntZ = startZoom;
					
			// Pixel offset between the two points' tile positions at this zoom: tile x 100.5
			// against 100.25 with 256 px tiles gives 64.
			final float fx = (float)((mMapView.mapUtils.getTileNumberX(mIntZ, currentLon, currentLat) - mMapView.mapUtils.getTileNumberX(mIntZ, finishLon, finishLat)) * tileSize);
			float fy = (float)((mMapView.mapUtils.getTileNumberY(mIntZ, currentLon, currentLat) - mMapView.mapUtils.getTileNumberY(mIntZ, finishLon, finishLat)) * tileSize);	
			
			if(mMapView.map != null){			
				final int vindex = mMapView.map.getVIndexOrder(); 				
				if(vindex < 0) 	fy = - fy;
			}

			// The offset is rotated by the map angle: at 90 degrees, (64, 0) becomes about (0,
			// 64).
			rotate = (float) Math.toRadians(rotate);		
			mMoveX = (float) (Math.cos(rotate) * fx - Math.sin(rotate) * fy);
			mMoveY = (float) (Math.sin(rotate) * fx + Math.cos(rotate) * fy);	
					
			mMoveLat = finishLat;
			mMoveLon = finishLon;
			
			if(startZoom < mIntZ)	mDirIntZ = 1;
			else	mDirIntZ = -1;
			if(mIntZ < endzoom)	mDirZ = 1;
			else	mDirZ = -1;	
		
			mEndZ = endzoom;		
			mTimeZInt = 600;
			mTimeZEnd = 500;
			mTimeMove = 500;
				
			mAnimateDrag = false;
			mPhaseOfMoving = 1;
			mCurX = 0;
			mCurY = 0;		
			mTime = System.currentTimeMillis();
					
			mStopped = false;
			mCallback.zoomStart(startZoom, endzoom);
			new Thread(this, "Animatable Moving").start();
			
			
		}
	}
	
	public void draggingStart(float vx, float vy, float curX, float curY, float newX, float newY)
	{		
		stopDraggingAnimatingSync();
		
		mTargetZoom = 0;	
		mNotifyListener = true;
	
		mVx = vx;
		mVy = vy;
	
		if(newX > curX)
			mDirX = 1;
		else
			mDirX = -1;
		
		if(newY > curY)
			mDirY = 1;
		else
			mDirY = -1;		
	
		mAnimateDrag = true;
	
		mAx = mVx * ACCEL_FACTOR;
		mAy = mVy * ACCEL_FACTOR;
	
		mTime = System.currentTimeMillis();	

		mStopped = false;
		new Thread(this, "Animatable dragging").start();		
	}
	
	/**
	 * Sets workType to NONE. With no animation running it starts a rotation-only thread, since
	 * mStopped true skips the main loop; otherwise the running thread's rotation loop reads the
	 * new target.
	 */
	public void rotateStart(float targetRotate){
				
		workType = WORKTYPE_NONE;
		
		mTargetRotate = targetRotate;	
		if(!isDraggingAnimating())
		{
			mStopped = true;
			mPhaseOfMoving = -1;
			new Thread(this, "Animatable rotate").start();		
		}
	}
	
	//zoom
	public int getTargetZoomLevel(){
		return mTargetZoom;
	}
	
	
	public double getTargetLatitudeData(){
		return mTargetLat;
	}	

	public double getTargetLongitudeData(){
		return mTargetLon;
	}	
	
	public DraggingCallback getCallback() {
		return mCallback;
	}
	
	public void setDraggingCallback(DraggingCallback callback) {
		mCallback = callback;
	}
	
	private boolean mAnimateDrag;
    private DraggingCallback mCallback;
    
    private TMapView mMapView;
   
    private static final float ACCEL_FACTOR = 0.0014F;
    /**
     * Static, so every instance shares these at most three tokens.
     */
    private static BlockingQueue<Integer> queue = new ArrayBlockingQueue<Integer>(3);
    AtomicInteger nextWork = new AtomicInteger();
    volatile boolean hasNextWork = false;
    volatile int workType = 0;
    int WORKTYPE_NONE = 0;
    int WORKTYPE_MOVE = 1;
    int WORKTYPE_ZOOM = 2;

    ArrayList<Integer> testarry = new ArrayList<Integer>();
}
