/*
 * Builds a lookup map from four-character codes to integer values out of a fixed list of packed
 * strings. A shared instance is created when the class is loaded, and each further construction
 * fills its own map from the same list. Each value is stored under both orders of its two
 * two-character halves, and keys are case-sensitive.
 */
package app.codes;

import java.util.HashMap;

public final class LookupTable {
    /**
     * Static and not final, so callers read whatever instance is currently assigned here; the
     * constructor never writes to it.
     */
    public static LookupTable shared = new LookupTable();
    /**
     * Raw HashMap whose keys are String codes and whose values are boxed Integers; get on an
     * unknown code returns null.
     */
    public final HashMap codes = new HashMap();

    /**
     * Each call builds an independent map with the same content; nothing here clears or checks an
     * existing table.
     */
    public LookupTable() {
        // each entry: four code letters followed by the value; stored under the code and its swapped halves
        for (String s : new String[]{"02Ei10", "02tT2", "03Dn8", "03Hm1", "04Op3", "04ZA3", "05Ho2", "05Oz9", "06Hu7", "06Vh10",
                "07115", "07Hs1", "08KM5", "08Wk4", "10Ad37", "10Af6", "10Bb10", "11UO9", "12Bl14", "12Mp20", "13Mk2",
                "13Sr1", "13Zb8", "15Br10", "15Dn17", "16171", "16UL4", "17Cl9", "18Me4", "18Vk3", "19Fw4", "19Lb7",
                "20AV2", "20Vp3", "21Ah8", "21El3", "24Dk15", "24Rj7", "27Ak1", "27Hh6", "28At3", "28Nk5", "29Fn9",
                "29Hv1", "93Ld2", "94Ut8", "96Rr2", "96RZ1", "97Lb2", "97Lw1", "98Hr1", "98Wv10", "99AN24", "99H32",
                "A0Vv9", "A0Ww12", "A1Al2", "A1Bn7", "A2Aw2", "A2NB22", "A2Wp13", "A3Aj4", "A3AO2", "A4AB1", "A4Ac4",
                "A6Ad1", "A6Kl8", "A7Ad3", "A7Tw7", "A8Gr5", "A8Le7", "A9Gs14", "A9Mi4", "AAAM2", "AADu2", "ABAZ6",
                "ABDu2", "ABRI5", "AcBe12", "AdAf43", "AeAM4", "AeAS4", "AfAt3", "AfBa9", "AfDD9", "AgDW3", "AgLp8",
                "AhAV1", "AhEl11", "AhOb4", "AjAu2", "AkH85", "AlVz6", "AlWi5", "AMAX1", "ANBl16", "ANH321", "AOLs16",
                "APD510", "APSx9", "AqGw5", "AqHr11", "ArB88", "ArBo6", "ArLL14", "ASAy3", "ASHw7", "ASZd6", "AuAw1",
                "AVWo4", "AXDm2", "AySl12", "AZRI1", "AZSl11", "B0LZ24", "B0Rr4", "B0Zc7", "B1Gm7", "B1Le7", "B3Ha3",
                "B3SZ2", "B4Bk7", "B4Mt6", "B5Db4", "B5UV7", "B6DD3", "B6UO6", "B7BC2", "B7Lu5", "B8Wd11", "B9Bo1",
                "B9WN2", "BaHs7", "BaSd4", "BbBC3", "BdBi5", "BdEu11", "BdGz10", "BdRt50", "BeMs5", "BeWd19", "BfW03",
                "BfWu5", "BgRB16", "BgRo13", "BiLZ10", "BiRr38", "BjBw1", "BjEz3", "BkGL4", "BmCk10", "BmV37", "BnHo5",
                "BPGk11", "BPWe7", "BqGr6", "BqHx3", "BrVl2", "BrVy21", "BsWs12", "BtBx10", "BtEB9", "BuS37", "BuSa4",
                "BvDj5", "BvHk3", "BwHq4", "BxOt9", "BxVg8", "ByDr6", "ByZp7", "BZHP4", "BZNB1", "CaH87", "CaUg4",
                "ChEy1", "ChKC2", "CkMo5", "ClGm8", "CoD44", "CoGh7", "CSNI4", "CSRA1", "D0Dp7", "D0Lw4", "D3De1",
                "D3LZ14", "D4NA7", "D5DH1", "DaV22", "DaVz5", "DbMa8", "DbV522", "DcDg2", "DcGa5", "DDS25", "DeDS3",
                "DeSB7", "DeZc2", "DfGo10", "DfH03", "DgWl3", "DiWl6", "DiZv5", "DjS01", "DkDv4", "DlOm11", "DlZl12",
                "DmWp7", "DoKu17", "DoLs24", "DpFn6", "DqDu2", "DqWp7", "DrRh6", "DSSB4", "DtDx1", "DtRw5", "DuRI3",
                "DvOl10", "DvTw5", "DvZp16", "DWDz1", "DxSC9", "DyWo4", "DyZv5", "EBEi1", "EcRm13", "EcSu5", "EdEt2",
                "EdV57", "EdWf9", "EEEs6", "EEGb3", "EhRd7", "EiGp6", "EjMR8", "ElNL7", "ElZA11", "EmEn4", "EnNA5",
                "ErHd4", "ErPt5", "EsEw4", "EtLu6", "EuRo13", "EvLg3", "EwHo4", "EyLg2", "FwWe3", "GaTe1", "GCGv1",
                "GCLN1", "GCVb3", "GdGG3", "GdNI9", "GdWa7", "GdZi13", "GdZO15", "GEGn2", "GEH34", "GEKw10", "GGWd13",
                "GhHg6", "GiGn4", "GiSa7", "GkZh7", "GLSi4", "GmTP9", "GmZt9", "GnZh12", "GoLc13", "GpH75", "GrHx9",
                "GsKB5", "GtSi4", "GtSp3", "GvLN2", "GvMw1", "GwLw13", "GzTR6", "H0Ho2", "H1Hx3", "H1Sq1", "H2Ha1",
                "H2Hw7", "H5Hl1", "H5Lg2", "H7Mz10", "H9Rq6", "H9Zl12", "HaHu4", "HaOv2", "HbHl4", "HbNh3", "HdNs12",
                "HfNp5", "HfRt62", "HfSl5", "HgMb8", "HhOd6", "HhSx14", "HkUg3", "HlLg3", "HlSi19", "HlVk13", "HlWb2",
                "HmtT1", "HnKs1", "HnOd11", "HnPO18", "HoOz11", "HPHs1", "HqKs8", "HrWv11", "HtsO1", "HtTb22", "HtVg4",
                "HtZt13", "IJSk3", "IJWk13", "IpVb4", "IpZm5", "KAUg5", "KAWm2", "KBKY6", "KdKY7", "KdRB3", "KeOp4",
                "KeTl12", "KlVm5", "KMSv4", "KpZl15", "KpZw10", "KRSG2", "KRV14", "KuZl15", "KwMk1", "KZZd2", "KZZS1",
                "LbLw3", "LcZp17", "LdLL1", "LdSh8", "LdVh8", "LdVi3", "LiRl13", "LiW19", "LNMh3", "LpS34", "LwMg10",
                "LZZe8", "MaV514", "MaVW13", "MbOm11", "MbV26", "MeMN3", "MeMt6", "MeVk7", "MgSe11", "MhVx6", "MiVj5",
                "MNMt3", "MoNy7", "MpSw14", "MpZl28", "MRMt1", "MsUZ5", "MtSi21", "MwRw2", "MzWt7", "NBWp9", "NDNG2",
                "NDWc4", "NGNm3", "NhSn3", "NkPt7", "NLNm1", "NmNy3", "NpRt57", "NpSh11", "NstH9", "NvRq14", "NvWi8",
                "ObWf4", "OlWh7", "OsOw1", "OsRy8", "OtTb8", "OuRo7", "OuZe7", "OvZZ6", "OwRs11", "OzQq22", "POPu1",
                "PuPW1", "PWZK10", "RARN5", "RdUm3", "ReVC8", "RhVp4", "RjWi8", "RkRt1", "RkRZ3", "RlVd10", "RmSi25",
                "RmSm5", "RmWt23", "RNRt5", "RrRZ3", "RssO6", "RtSC4", "RvSm6", "RvTg7", "RyWc7", "S0SZ2", "S2St1",
                "S5Ws5", "S5Zb8", "SaW05", "SBSq3", "SdSt1", "SeSk1", "SGVk3", "SiSu7", "SnSp2", "SrZb7", "SwWv12",
                "TbTU1", "TeVv7", "TgVl5", "tHWz9", "TlTP2", "TRTU4", "UhUm3", "UhUq5", "ULUV3", "UOUt3", "UqWu3",
                "URUt3", "URUw2", "UtUV1", "UtUZ2", "UwVt2", "V1Wb2", "V3Vy7", "VCVW1", "VdZp12", "VeZb8", "ViVx2",
                "VjVs1", "VmZp4", "VtWd9", "W1Ww1", "WaWx1", "WhZl14", "WmZS3", "WNWx1", "WzZl9", "ZdZK3", "ZiZO2",
                "ZlZw5", "ZmZO1"}) {
            // Example: 02Ei10 gives the key 02Ei, the swapped key Ei02 and the value 10; a longer
            // suffix, as in BdRt50, yields 50.
            String key = s.substring(0, 4);
            // Swapping the halves lets a pair be found in either order; case is kept, so HmtT is
            // also stored as tTHm.
            String code = s.substring(2, 4) + s.substring(0, 2);
            // Integer.parseInt throws NumberFormatException for a non-numeric suffix, which aborts
            // construction of the whole table.
            this.codes.put(key, Integer.parseInt(s.substring(4)));
            // A later entry whose key or swapped key matches an earlier one replaces that earlier
            // value, and when both halves are equal the two puts write the same key.
            this.codes.put(code, Integer.parseInt(s.substring(4)));
        }
    }
}
