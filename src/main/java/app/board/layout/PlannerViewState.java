/*
 * Holds the state of one planner screen as public mutable fields with no methods, so whoever holds
 * the instance reads and writes them directly and nothing keeps them consistent. Numbers start at
 * zero, flags at false and every reference, views included, at null until assigned, except
 * emptyText, which starts non-null.
 */
package app.board.layout;

import android.content.Context;

import java.util.ArrayList;

import app.codes.Journey;
import app.codes.TimetableEntry;

import app.state.Drawable2;
import app.state.ExtraInfoView;
import app.state.Measurable;
import app.state.Stop;

import nl.telvodex.planner.view.onderweg.BovenBordView;
import nl.telvodex.planner.view.onderweg.KlokView;
import nl.telvodex.planner.view.onderweg.OvercheckenView;
import nl.telvodex.planner.view.onderweg.PerronView;
import nl.telvodex.planner.view.onderweg.PlaatsnaamBordView;
import nl.telvodex.planner.view.onderweg.RailsView;
import nl.telvodex.planner.view.onderweg.SpelingView;
import nl.telvodex.planner.view.onderweg.TreinView;
import nl.telvodex.planner.view.onderweg.VertrekBordView;

public final class PlannerViewState {

	public boolean flagX;
	public boolean flagG;
	public boolean flagY;
	public ArrayList listF;
	public ExtraInfoView controller;
	public Stop pageHolder;
    public Measurable painter;
	public int indexZ;
	public boolean flagB;
	/**
	 * Null until a caller allocates it; no length is fixed here, so readers must check before
	 * indexing.
	 */
	public boolean[] flags;
	public ArrayList listB;
	public int indexT;
	public int indexH;
	public TimetableEntry animX;
	public int offsetS;
	public int indexJ;
	public TimetableEntry animY;
	public int indexA;
	public int offsetT;
	public int offsetU;
	public int offsetV;
	public int offsetW;
	public String stationName;
	public ArrayList listE;
	public int indexZz;
	public boolean flagI;
	public Journey stateS;
	public boolean active;
	public boolean trainVisible;
	public ArrayList listD;
	public ArrayList listC;
	public int sizeO;
	public int sizeP;
	public String titleU;
	public String titleV;
	public ArrayList listG;
	public String emptyText = "";
	public String nullableText = null;
	public Drawable2 seatLeft;
	public TreinView trainMain;
	public Context context;
	public TreinView trainSecond;
	public TreinView trainThird;
	public TreinView trainFourth;
	/**
	 * These view fields are only references; this class neither creates, attaches nor lays out any
	 * of them.
	 */
	public RailsView railsTop;
	public RailsView railsLeft;
	public RailsView railsRight;
	public Drawable2 seatRight;
	public Drawable2 seatCenter;
	public OvercheckenView overcheckTop;
	public OvercheckenView overcheckBottom;
	public PerronView platformView;
	public BovenBordView upperSignLeft;
	public BovenBordView upperSignRight;
	public KlokView clockMain;
	public KlokView clockSecond;
	public PlaatsnaamBordView platformSign;
	public VertrekBordView departureSign;
	public SpelingView speedingView;
	public Journey stateW;
	/**
	 * Like the other counters here, frameIndex and railCount have no declared range and are not
	 * checked.
	 */
	public int frameIndex;
	public int railCount;
}
