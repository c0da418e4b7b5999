/*
 * Builds one shared registry from an inline table of encoded strings. Each string becomes a
 * Station, which is kept in table order in a list and indexed by its prefix in a map. Each Station
 * also adds its lower-cased prefix and station number to a search-key list without duplicates.
 * getInstance hands out the shared registry and rebuilds it when it is missing or holds fewer than
 * 200 stations. The static lookups take the map or list as arguments: two return a station's
 * number or name for an exact map key, or the key in quotes when absent, and two scan the list for
 * the first station matching the upper-cased input.
 */
package app.codes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registry of all known stations, built from an inline table of encoded station entries.
 */
public final class StationRegistry
{

    /**
     * Created eagerly when the class loads, so the first getInstance call normally returns this
     * object; the field is public and non-final, so getInstance checks it before use.
     */
    public static StationRegistry instance = new StationRegistry();

    /**
     * Raw list of Station objects in the same order as the data table; duplicates are kept, and
     * the two find methods return the first match in this order.
     */
    public final ArrayList stations;

    /**
     * Maps each station's prefix to its Station; when two entries share a prefix, the later table
     * entry replaces the earlier one, while the stations list still holds both.
     */
    public final HashMap<String, Station> byCode;

    // lower-cased prefixes and station numbers, without duplicates
    public final ArrayList searchKeys;

    /**
     * Fills the three final collections in one pass over the table, so all of them are complete
     * once the constructor returns and no separate initialisation call is needed.
     */
    public StationRegistry()
    {

        // The order of these entries matters: it fixes the list order, decides which entry wins in
        // byCode on a shared prefix, and decides which station a linear find returns first.
        final String[] data =
        {
            "02JEB9HMBV1Helmond Brandevoort",
            "03JLC/HMBH1Helmond Brouwhuis",
            "04NhBuHMN1Hemmen-Dodewaard",
            "05R%MjHGLO1Hengelo Oost",
            "06RC8CHIL1Hillegom",
            "07QT>:HVSP1Hilversum Sportpark",
            "08XN@QHNP1Hindeloopen",
            "10Q'@pHVL1Hoevelaken",
            "11Q1>3HOR1Hollandsche Rading",
            "12VLJOHGV1Hoogeveen",
            "13ZQM>HGZ1Hoogezand-Sappemeer",
            "15J$FFHRT1Horst-Sevenum",
            "16On>)HTN1Houten",
            "17O^>3HTNC1Houten Castellum",
            "18DkD&SGL1Houthem-St. Gerlach",
            "19['ECHDG1Hurdegaryp",
            "20ODELAHPR1Arnhem Presikhaaf",
            "21O&DXAHZ1Arnhem Zuid",
            "24R2I~HON1Holten",
            "27UZ:8AMRN1Alkmaar Noord",
            "28Q?@[AVAT1Amersfoort Vathorst",
            "29ZZ@SHLG1Harlingen",
            "92U39\\HLOOV1Heiloo OV halte",
            "93Q'7:LEDT1Leiden Transferium",
            "94P?=gUTM1Utrecht Maliebaan",
            "95Nd7SBEURS1Rotterdam Beurs",
            "96NN7yRTST1Rotterdam Stadion",
            "97ZtD8ADH1Leeuwarden Achter de Hoven",
            "98XDELHRY1Heerenveen IJsstadion",
            "99ZZK[HRNOVT1Haren OV Transferium",
            "A0NgKOATN1Aalten",
            "A1RgL?AMRI2Almelo de Riet",
            "A2Rg=yAMPO1Almere Poort",
            "A3S7?-ALMB1Almere Buiten",
            "A4R?<+ASHD1Amsterdam Holendrecht",
            "A6QJF APDM1Apeldoorn De Maten",
            "A7QSF$APDO1Apeldoorn Osseveld",
            "A8N:<HAKL1Arkel",
            "A9Jh/qARN1Arnemuiden",
            "AARk;dASA1Amsterdam Amstel",
            "ABRL;~ASB1Amsterdam Bijlmer ArenA",
            "AMRw;pASDM1Amsterdam Muiderpoort",
            "ANXwKHASN1Assen",
            "AOS??AALMO1Almere Oostvaarders",
            "APWf:cANA1Anna Paulowna",
            "ASS2:{ASS1Amsterdam Sloterdijk",
            "AVOBE6AHP3Arnhem Velperpoort",
            "AXRs;~ASSP1Amsterdam Science Park",
            "AZRd;:ASDZ1Amsterdam Zuid",
            "AcR-<:AC1Abcoude",
            "AdQNEdAPD2Apeldoorn",
            "AeS);TASD1Amsterdam Centraal",
            "AfP{@!AMF2Amersfoort Centraal",
            "Ag\\)N1APG1Appingedam",
            "AhOAE$AH3Arnhem Centraal",
            "AjS'>nALMP1Almere Parkwijk",
            "AkUU:\"AMR1Alkmaar",
            "AlRuL4AML2Almelo",
            "AqYIDPAKM1Akkrum",
            "ArP`97APN1Alphen a/d Rijn",
            "AtQ/@@AMFS1Amersfoort Schothorst",
            "AuS%>UALM1Almere Centrum",
            "AwR~>=ALMM1Almere Muziekwijk",
            "AyRu:wASDL1Amsterdam Lelylaan",
            "B0N+88BRD1Barendrecht",
            "B1NS>@BSD1Beesd",
            "B3S@8{BLL1Bloemendaal",
            "B4E!COBDE1Bunde",
            "B5P)>@BNK1Bunnik",
            "B6Pe>IBHV1Bilthoven",
            "B7PdB5BNZ1Barneveld Zuid",
            "B8P9:(BDG1Bodegraven",
            "B9P-9-BSKS1Boskoop Snijdelwijk",
            "BCPnB*BNC1Barneveld Centrum",
            "BP[IGCBP1Buitenpost",
            "BZR\">$BSMZ1Bussum Zuid",
            "BaQM?/BRN1Baarn",
            "BbQ#B1BNN1Barneveld Noord",
            "BdK^:FBD1Breda",
            "BeQ,<GBKL1Breukelen",
            "Bf\\HJxBF1Baflo",
            "BgJa5mBGN1Bergen op Zoom",
            "BiKh9pBDPB1Breda-Prinsenbeek",
            "BjV*>uBKF1Bovenkarspel Flora",
            "BkEOC|BK1Beek-Elsloo",
            "BlWZJzBL1Beilen",
            "BmL+EGBMR1Boxmeer",
            "BnR@M*BN2Borne",
            "BoP69-BSK1Boskoop",
            "BqMv;@BHDV1Boven-Hardinxveld",
            "BrISGLBR2Blerick",
            "BsZgQENSCH1Bad Nieuweschans",
            "BtJp@2BET1Best",
            "Bu[vK\\BDM1Bedum",
            "BvT$96BV1Beverwijk",
            "BwV)>hBKG1Bovenkarspel-Grootebroek",
            "BxKT?RBTL1Boxtel",
            "ByPBGEBMN1Brummen",
            "CSO&8TCPS1Capelle Schollevaar",
            "CaTa98CAS1Castricum",
            "ChDnFUCVM1Chevremont",
            "CkLuDlCK1Cuijk",
            "ClN~>^CL1Culemborg",
            "CoUlL}CO1Coevorden",
            "D0ZkCGDEI1Deinum",
            "D3MO9CDDZD1Dordrecht Zuid",
            "D4V(M3DLN1Dalen",
            "D5XB:8HDRZ1Den Helder Zuid",
            "DDPo>lDLD1Den Dolder",
            "DHXV:5HDR1Den Helder",
            "DSMZ9lDDRS1Dordrecht Stadspolders",
            "DW\\.NZDZW1Delfzijl West",
            "DaSaKLDA1Daarlerveen",
            "DbP+>zDB1Driebergen-Zeist",
            "DcO*HmDTC1Doetinchem",
            "DeM_9ADDR2Dordrecht",
            "DfQ|LlDDN1Delden",
            "DgO*HLDTCH1Doetinchem De Huet",
            "DiNrG8DID1Didam",
            "DjSb9%DRH1Driehuis",
            "DkQsH#DVC1Deventer Colmschate",
            "DlT6HKDL1Dalfsen",
            "DmRj<0DMN1Diemen",
            "DnJ?C~DN1Deurne",
            "DoTVCADRON1Dronten",
            "DpZaBRDRP1Dronryp",
            "DqR\\<'DMNZ1Diemen Zuid",
            "DrOxF}DR1Dieren",
            "DtOU6DDT1Delft",
            "DuRV;uDVD1Duivendrecht",
            "DvQyGQDV1Deventer",
            "DxOG6LDTCP1Delft Campus",
            "DyN{F-DVN1Duiven",
            "Dz\\0NiDZ1Delfzijl",
            "EBJ;@nEHS1Eindhoven Strijp-S",
            "EEQYO#ESE1Enschede De Eschmarke",
            "EcFzDpEC1Echt",
            "EdOhBtED2Ede-Wageningen",
            "Eh]AMuEEM1Eemshaven",
            "EiJ4A&EHV1Eindhoven Centraal",
            "EjCoC7EDN1Eijsden",
            "ElNcD[EST2Elst",
            "EmW NSEMN1Emmen",
            "EnVZN=EMNZ1Emmen Zuid",
            "ErRBB@EML1Ermelo",
            "EsQZNKES3Enschede",
            "EtOvBpEDC1Ede Centrum",
            "EuKK9#ETN1Etten-Leur",
            "EvE!FVEGHM2Eygelshoven Markt",
            "EwQgM|ESK2Enschede Kennispark",
            "EyD{FHEGH1Eygelshoven",
            "EzV-?4EKZ1Enkhuizen",
            "FnZeAcFN1Franeker",
            "Fw[6EtFWD1Feanw\u00e2lden",
            "GCP86(GVC1Den Haag Centraal",
            "GEZ{KRGERP2Groningen Europapark",
            "GGO]:#GDG1Gouda Goverwelle",
            "GLEhD?LUT1Geleen-Lutterade",
            "GaNoI=GDR1Gaanderen",
            "GbQVO8GBR1Glanerbrug",
            "GdO_9aGD1Gouda",
            "GhU;LGGBG1Gramsbergen",
            "Gi[1K;GNN1Groningen Noord",
            "Gk[HHyGK1Grijpskerk",
            "GmND?'GDM2Geldermalsen",
            "Gn[ KBGN2Groningen",
            "GoQaKTGO1Goor",
            "GpI}AeGP1Geldrop",
            "GrMw<2Gr1Gorinchem",
            "GsJe1{GS1Goes",
            "GtEaDPGLN1Geleen Oost",
            "GvP/6&GV1Den Haag HS",
            "GwYpD=GW1Grou-Jirnsum",
            "GzKS;kGZ1Gilze-Rijen",
            "H0Q}MAHGLG1Hengelo Gezondheidspark",
            "H1Ms:gHBZM1Hardinxveld Blauwe Zoom",
            "H2S,9EHLMS1Haarlem Spaarnwoude",
            "H3Z_KrHRN1Haren",
            "H5DzExHRLK1Heerlen De Kissel",
            "H7I^AvHZE1Heeze",
            "H8U29^HLO1Heiloo",
            "H9SUH)HNO1Heino",
            "HPQh>.HVSM1Hilversum Media Park",
            "HaS19&HLM1Haarlem",
            "HbE)E@HB1Hoensbroek",
            "HdRcBDHD1Harderwijk",
            "HfR;9^HFD1Hoofddorp",
            "HgTyK|HDB1Hardenberg",
            "HhUq:mHWD1Heerhugowaard",
            "HkT39QHK1Heemskerk",
            "HlD{EhHRL3Heerlen",
            "HmJQBjHM1Helmond",
            "HnU[=\"HN1Hoorn",
            "HoQ}MSHGL3Hengelo",
            "HqV%>7HKS1Hoogkarspel",
            "HrX\\E1HR1Heerenveen",
            "HsQ]>5HVS1Hilversum",
            "HtLU?;HT1's-Hertogenbosch",
            "HuRv8hHAD1Heemstede-Aerdenhout",
            "HvZ^@FHLGH1Harlingen Haven",
            "HwS/:)HWZB1Halfweg-Zwanenburg",
            "HxMt:yGND1Hardinxveld-Giessendam",
            "IJY-BAIJT1IJlst",
            "IpP\"6dYPB1Den Haag Ypenburg",
            "KAT3:/KMA1Krommenie-Assendelft",
            "KBJU2WBZL1Kapelle-Biezelinge",
            "KCDaFSKRD1Kerkrade Centrum",
            "KMX'@FKMW1Koudum-Molkwerum",
            "KRDeD{KMR1Klimmen-Ransdaal",
            "KYJG3AKRG1Kruiningen-Yerseke",
            "KZSq:^KZ1Koog aan de Zaan",
            "KdJ+4*KBD1Krabbendijke",
            "KeNpB#KTR1Kesteren",
            "KlQ2FkKBK1Klarenbeek",
            "KpTmE8KPN1Kampen",
            "KsUc==HNK1Hoorn Kersenboogerd",
            "KuTUE0KPNZ1Kampen Zuid",
            "KwZRLqKW1Kropswolde",
            "LLPu7`LDL1Leiden Lammenschans",
            "LNP768LAA1Den Haag Laan v NOI",
            "LZLU9<ZLW1Lage Zwaluwe",
            "LbZwDOLWC1Leeuwarden Camminghaburen",
            "LcQ'J$LC1Lochem",
            "LdQ'7VLEDN1Leiden Centraal",
            "LeNO=BLDM1Leerdam",
            "LgE!F1LG2Landgraaf",
            "LiOZK_LTV1Lichtenvoorde-Groenlo",
            "Lp\\1M)LP1Loppersum",
            "LsT>@~LLS1Lelystad Centrum",
            "LuP=BILTN1Lunteren",
            "LwZqD\"LW2Leeuwarden",
            "MNDiC>MTN1Maastricht Noord",
            "MRDLC=MTR2Maastricht Randwyck",
            "MaP*@!MRN1Maarn",
            "MbT@KLMRB1Mari\u00ebnberg",
            "MeDtC\\MES2Meerssen",
            "MgZ6C:MG1Mantgum",
            "MhPB6PGVM1Den Haag Mariahoeve",
            "MiJb/BMDB1Middelburg",
            "MkZRM#MTH1Martenshoek",
            "MoM?DsMMLH1Mook Molenhoek",
            "MpV%GsMP1Meppel",
            "MsPj<mMAS1Maarssen",
            "MtDVC3MT4Maastricht",
            "MwP!5xGVMW1Den Haag Moerwijk",
            "MzHtBNMZ1Maarheeze",
            "NAV?N%NA1Nieuw Amsterdam",
            "NBR/=~NDB1Naarden-Bussum",
            "NDMnD%NMD1Nijmegen Dukenburg",
            "NGMqD>NMGO1Nijmegen Goffert",
            "NIO08qNWK1Nieuwerkerk a/d IJssel",
            "NLN3D_NML1Nijmegen Lent",
            "NhE6D}NH1Nuth",
            "NkQZA2NKK1Nijkerk",
            "NmN!DXNM2Nijmegen",
            "NpQ{9,NVP1Nieuw Vennep",
            "NsS\"C{NS1Nunspeet",
            "NvR|JMNVD1Nijverdal",
            "NyMqDfNMH1Nijmegen Heyendaal",
            "ObOJDMOTB1Oosterbeek",
            "OdUy;ZOBD1Obdam",
            "OlR`G'OST1Olst",
            "OmT@IzOMN1Ommen",
            "OpNkBTOP1Opheusden",
            "OsM9ATO1Oss",
            "OtKR>@OT1Oisterwijk",
            "OuKW8&ODB1Oudenbosch",
            "OvS48hOVN1Overveen",
            "OwM3A<OW1Oss West",
            "OzRGNsODZ2Oldenzaal",
            "POTB<2PMO1Purmerend Overwhere",
            "PWT4;tPMW1Purmerend Weidevenne",
            "PtR!A{PT1Putten",
            "PuT:<%PMR1Purmerend",
            "Q0SWsNHWOB8Wolfsburg",
            "Q1QSOcG8Gronau (Westf.)",
            "Q2JwSrEDO8Dortmund Hbf",
            "Q3O(USMUNST8M\u00fcnster (Westf.) Hbf",
            "Q4D1JWKDR8D\u00fcren",
            "Q5DiFuHZ8Herzogenrath",
            "Q6GrJ6MCGB8M\u00f6nchengladbach Hbf",
            "Q7R(YWOSNH8Osnabr\u00fcck Hbf",
            "Q8QG^JBUENDE8B\u00fcnde (Westf)",
            "Q9R8asMINDEN8Minden (Westf.)",
            "QAHkH;KBRY8Breyell",
            "QBHYHYKBOI8Boisheim",
            "QCHJI3KDUL8D\u00fclken",
            "QDJ'MCDUISB8Duisburg Hbf",
            "QF= ^GFNAF8Frankfurt F. Fbf",
            "QKEKO*KOLN8K\u00f6ln Hbf",
            "QL[3SwLEER8Leer (Ostfriesland)",
            "QM7T]KMANNHE8Mannheim Hbf",
            "QOJPN(OBERH8Oberhausen Hbf",
            "QPHHIoVIERS8Viersen",
            "QSD$QHKSB8Siegburg/Bonn",
            "QWZTRiWR8Weener",
            "QXGyLONEUSS8Neuss Hbf",
            "QeTA~[BHF8Berlin Ostbahnhof",
            "Qg.\"XNRO8Offenburg",
            "QhCKPHBONN8K\u00f6ln/Bonn Flughafen",
            "Qi@,YvFLB8Limburg S\u00fcd",
            "QjTN~!BERHBL8Berlin Hbf",
            "Qn@dW@KMB8Montabaur",
            "QqRIQ BH8Bad Bentheim",
            "Qr2y\\lKARLSR8Karlsruhe Hbf",
            "Qt=Q_=FFFM8Frankfurt (M) Hbf",
            "QuH(MRDUSSEL8D\u00fcsseldorf Hbf",
            "QvS'iSHANN8Hannover Hbf",
            "Qy)MWNRF8Freiburg (Breisgau) Hbf",
            "QzEIO8KKD8K\u00f6ln-Deutz",
            "RAO$88RTA1Rotterdam Alexander",
            "RBJ!4RRB1Rilland-Bath",
            "RIRb;KRAI1Amsterdam RAI",
            "RNNz7VRTN1Rotterdam Noord",
            "RZNX7pRTZ1Rotterdam Zuid",
            "Rd\\}M5RD1Roodeschool",
            "ReO*A~RHN1Rhenen",
            "RhOXF;RH1Rheden",
            "RjRLJyRSN1Rijssen",
            "RkNf7]RTB1Rotterdam Blaak",
            "RlP9J9RL1Ruurlo",
            "RmGoEyRM2Roermond",
            "RoK,7ARSD1Roosendaal",
            "RqS4H\\RAT1Raalte",
            "RrNB8$RLB1Rotterdam Lombardijen",
            "RsLk?~RS1Rosmalen",
            "RtNj7KRTD1Rotterdam Centraal",
            "RvHaFgRV1Reuver",
            "RwOs6#RSW1Rijswijk",
            "RyMSBSRVS1Ravenstein",
            "S0S[9 SPTN1Santpoort Noord",
            "S2Q&?DSTZ1Soest Zuid",
            "S3\\)LRSTM1Stedum",
            "S5ZVO;SDA1Scheemda",
            "SBMs:%SDTB1Sliedrecht Baanhoek",
            "SCNg6tSDM1Schiedam Centrum",
            "SGD\\DjSOG1Schin op Geul",
            "SZSN8~SPTZ1Santpoort Zuid",
            "Sa[hK,SWD1Sauwerd",
            "SdQ7?ASD1Soestdijk",
            "SeYDBlSKND1Sneek Noord",
            "ShQS7vSSH1Sassenheim",
            "SiF!D^STD2Sittard",
            "SkY=BbSK1Sneek",
            "SlRI:6SHL1Schiphol Airport",
            "SmH6F=SM1Swalmen",
            "SnEHDlSN1Schinnen",
            "SpEKDXSBK1Spaubeek",
            "SqMs:ESDT1Sliedrecht",
            "SrZPMTSPM1Sappemeer Oost",
            "StQ-?JST1Soest",
            "SuFWDbSRN1Susteren",
            "SvWw?wSTV1Stavoren",
            "SwW!G(SWK1Steenwijk",
            "SxVz:]SGN1Schagen",
            "TPN<@5TPSW1Tiel Passewaaij",
            "TRKJ<JTBR1Tilburg Reeshof",
            "TUKB<}TBU1Tilburg Universiteit",
            "TbK>=;TB1Tilburg",
            "TeNhIKTBG1Terborg",
            "TgI4GATG1Tegelen",
            "TlNJ@PTL2Tiel",
            "TwQhFxTWL1Twello",
            "ULP+=rUTLN1Utrecht Lunetten",
            "UOPS=aUTO1Utrecht Overvecht",
            "URPI=+UTLR1Utrecht Leidsche Rijn",
            "UVP7=^UTVR1Utrecht Vaartsche Rijn",
            "UZPM=AUTZL1Utrecht Zuilen",
            "UgTK9_UTG1Uitgeest",
            "Uh\\tLGUHZ1Uithuizen",
            "Um\\yLpUHM1Uithuizermeeden",
            "Uq\\mKjUST1Usquert",
            "UtP@=TUT1Utrecht Centraal",
            "UwPK<uUTT1Utrecht Terwijde",
            "V1DxE@VDL1Voerendaal",
            "V2SpKGVHP1Vroomshoop",
            "V3K[E|VLB1Vierlingsbeek",
            "V5OxAzKLP1Veenendaal-De Klomp",
            "VCOaAcVNDC1Veenendaal Centrum",
            "VWOhATVNDW1Veenendaal West",
            "VbP,6GVB1Voorburg",
            "VdPQI!VD1Vorden",
            "VeY}NFVDM1Veendam",
            "VgL5?9VG1Vught",
            "VhQ\\7YVH1Voorhout",
            "ViPu7?DVNK1De Vink",
            "VjJG/.VSS1Vlissingen Souburg",
            "VkDhDFVK1Valkenburg",
            "VlIKG\\VL2Venlo",
            "VmP~GBVEM1Voorst-Empe",
            "VpOJEmVP1Velp",
            "VsJ6/.VS1Vlissingen",
            "VtPM<YVTN1Vleuten",
            "VvNuJBVSV1Varsseveld",
            "VxPa7*VST1Voorschoten",
            "VyK F,VRY1Venray",
            "VzS>KbVZ1Vriezenveen",
            "W0\\,JyWSM1Winsum",
            "W1O8LaWWW1Winterswijk West",
            "WNP\"9/WADN1Waddinxveen Noord",
            "WaOh9/WADT1Waddinxveen Triangel",
            "WbE!ESHRLW1Heerlen Woonboulevard",
            "WcMcCJWC1Wijchen",
            "WdP=;NWD1Woerden",
            "We[AF?DWE1De Westereen",
            "WfOTD#WF1Wolfheze",
            "WhS3G?WH1Wijhe",
            "WiRxKZWDN2Wierden",
            "WkXf@oWK1Workum",
            "WlO)H\"WL1Wehl",
            "WmT-:QWM1Wormerveer",
            "WoO-EcWTV1Westervoort",
            "WpRL<vWP1Weesp",
            "WsZ>OoWS1Winschoten",
            "WtHBC1WT1Weert",
            "Wu\\cKDWFM1Warffum",
            "WvWrF#WV1Wolvega",
            "WwO2LkWW1Winterswijk",
            "WxOw90WAD1Waddinxveen",
            "WzSmF\"WZ1Wezep",
            "X0U.}ZLS8Stendal",
            "X1TV~EBSPD8Berlin-Spandau",
            "X2QJ`VOEYNH8Bad Oeynhausen",
            "X3R+S[RHEINE8Rheine",
            "X4MwHHEM8Emmerich",
            "X5I*GxKN8Kaldenkirchen",
            "X6JrN!OBERHS8Oberhausen-Sterkrade",
            "X7Oi^$BIELEF8Bielefeld Hbf",
            "X8L5K{WESEL8Wesel",
            "X9N=GLEL8Elten",
            "XAH%7 ATW8Antwerpen-Centraal",
            "XBDI60BRUSZ8Brussel-Zuid/Midi",
            "XCDR6EBRUSC8Brussel-Centraal",
            "XDF07WMECH8Mechelen",
            "XECPC'FVS8Vis\u00e9",
            "XFJE7;ESN8Essen",
            "XGIE9!NDKP8Noorderkempen",
            "XHCkFrAHBF8Aachen Hbf",
            "XI?oU(KKO8Koblenz Hbf",
            "XJT9O4DENHS8Neuenhaus",
            "XKLIW0HAMM8Hamm (Westf.)",
            "XLFe5aFRP8Puurs",
            "XMBIAsLUIK8Li\u00e8ge-Guillemins",
            "XNE@?ZFHS8Hasselt",
            "XOIJSrHAGEN8Hagen Hbf",
            "XPESNcKKERP8K\u00f6ln-Ehrenfeld",
            "XQELNsKKW8K\u00f6ln West",
            "XRJkUDEHZW8Holzwickede",
            "XSGt7*BERCH8Antwerpen-Berchem",
            "YB%EU9BASELB8Basel Bad Bf",
            "YC#X^+ZUE8Z\u00fcrich Hb",
            "YD\"Oy=INNSB8Innsbruck Hbf",
            "YEK$  STP8Londen St. Pancras International",
            "YF+8~~WBF8Wien Hbf",
            "YLBV*3LILLEE8Lille Europe",
            "YP1q#DPARIS8Paris-Nord",
            "Ya%3U)BASELS8Basel SBB",
            "ZANfCBZA1Zetten-Andelst",
            "ZKSo:kZDK1Zaandam Kogerveld",
            "ZOOy7`ZTMO1Zoetermeer Oost",
            "ZSSz:]ZZS1Zaandijk Zaanse Schans",
            "ZZS&8%ZVT1Zandvoort aan Zee",
            "ZbZQN7ZB1Zuidbroek",
            "ZcMf9)ZWD1Zwijndrecht",
            "ZdS_:eZD1Zaandam",
            "ZeL'8jZVB1Zevenbergen",
            "Zh[BIqZH1Zuidhorn",
            "ZiOx7pLLZM1Lansingerland-Zoetermeer",
            "ZlT<FrZL2Zwolle",
            "ZmOz7RZTM1Zoetermeer",
            "ZpPsGpZP3Zutphen",
            "ZtMa? ZBM1Zaltbommel",
            "ZvNiF`ZV1Zevenaar",
            "ZwTPFNZLSH1Zwolle Stadshagen",
            "sOL^?QHTO1's-Hertogenbosch Oost",
            "tHSDD}HDE1't Harde",
            "tTJJBNHMH1Helmond 't Hout"
        };
        // The final fields must be assigned exactly once in the constructor, so they are created
        // here before the loop fills them; the raw types make the later casts to Station
        // unchecked.
        stations = new ArrayList();
        byCode = new HashMap();
        searchKeys = new ArrayList();

        // One Station per table string, so the size of stations always equals the number of table
        // entries; getInstance's threshold of 200 relies on this.
        for (String data_: data)
            {
                // The whole encoded string is passed to the Station constructor; the registry only
                // reads prefix, getStationNumber() and name back from the result.
                Station m = new Station(data_);
                // Added before the map and key steps, so a station is listed even if its prefix
                // duplicates an earlier one.
                stations.add(m);
                final String key = m.prefix;
                // HashMap.put replaces any earlier value under the same key, so lookups by prefix
                // see only the last entry in table order with that prefix.
                byCode.put(key, m);
                // Search keys are stored lower-cased so callers can match them after lower-casing
                // user input; the original case is kept only in byCode.
                final String lowerKey = key.toLowerCase();
                // contains is a linear scan of the list, which keeps each key once but costs time
                // proportional to the number of keys collected so far.
                if (!searchKeys.contains(lowerKey))
                    searchKeys.add(lowerKey);
                // Prefixes and station numbers share one list, so a number whose lower-cased form
                // equals an already stored prefix is not added a second time.
                final String lowerNumber = m.getStationNumber().toLowerCase();
                if (!searchKeys.contains(lowerNumber))
                    searchKeys.add(lowerNumber);
            }
    }

    /**
     * Returns the shared registry, building a fresh one when needed; every fresh build parses the
     * full table again.
     */
    public static StationRegistry getInstance()
    {
        // The stations list is public and mutable, so its size is checked as well as null; for
        // example, after someone calls instance.stations.clear() the size is 0, which is below
        // 200, so the registry is rebuilt, and the table here holds more than 200 entries.
        if (instance == null || instance.stations.size() < 200)
            {
                // Replaces the shared reference rather than refilling the old lists, so callers
                // still holding the previous registry keep their old collections.
                instance = new StationRegistry();
            }
        return instance;
    }

    /**
     * Maps an exact, case-sensitive prefix key to that station's number, using whatever map the
     * caller passes, usually a registry's byCode.
     */
    public static String lookupName(String m, final HashMap byCode)
    {
        // The raw map's value is cast to Station; a map holding other value types would throw
        // ClassCastException here.
        final Station s = (Station)byCode.get(m);
        // An unknown key is returned wrapped in double quotes instead of null, so the result can
        // always be concatenated; a missing key ABC yields "ABC" with the quotes, and a null key
        // with no mapping yields "null" in quotes.
        if (s == null)
            return "\"" + m + "\"";
        else
            {
                return s.getStationNumber();
            }
    }
    /**
     * Linear search for the first station whose getStationNumber() equals the upper-cased input;
     * despite the method's name, it compares the station number and not the name field.
     */
    public static Station findByName(final String m, final ArrayList stations)
    {
        // The copy is reassigned below only after the null and empty checks, so m itself is never
        // modified.
        String stCode = m;
        // Checked before toUpperCase, which would throw on null; empty input also returns null
        // without scanning.
        if (m == null || m.isEmpty())
            return null;
        // Upper-cases only the input, using the default locale, so "ab" and "AB" both become "AB",
        // but the stored number is compared exactly as it is.
        stCode = stCode.toUpperCase();
        // Unchecked cast of the raw list; a non-Station element would throw ClassCastException
        // during the iteration.
        for (Station s: (ArrayList<Station>) stations)
            {
                if (s.getStationNumber().equals(stCode))
                    return s;
            }
        // No station matched, including when the list is empty.
        return null;
    }

    /**
     * Linear search for the first station whose name, upper-cased, equals the upper-cased input,
     * so the match ignores case on both sides; for example, inputs "abc" and "ABC" both match a
     * name "Abc".
     */
    public static Station findByCode(final String station, final ArrayList stations)
    {
        String stCode = station;
        // Returns null for null or empty input before toUpperCase could throw; an empty name can
        // therefore never be found.
        if (station == null || station.isEmpty())
            return null;
        stCode = stCode.toUpperCase();
        // The scan keeps table order, so if two stations' names differ only in case, the earlier
        // table entry is returned.
        for (Station s: (ArrayList<Station>) stations)
            {
                // Each name is upper-cased on every comparison, so the cost of a lookup grows with
                // the number of stations times the length of their names.
                if (s.name.toUpperCase().equals(stCode))
                    return s;
            }
        return null;
    }

    /**
     * Counterpart of lookupName that returns the station's name field for an exact, case-sensitive
     * map key, with the same quoting of unknown keys.
     */
    public static String lookupCode(String m, final HashMap byCode)
    {
        // Uses the map passed in rather than the shared instance, so a caller can look up against
        // any registry's byCode.
        final Station s = (Station)byCode.get(m);
        // Same fallback as lookupName: a missing key ABC comes back as "ABC" with the quotes,
        // never null.
        if (s == null)
            {
                return "\"" + m + "\"";
            }
        else
            {
                // Returns the stored name unchanged, without the case folding that findByCode
                // applies.
                return s.name;
            }
    }
}
