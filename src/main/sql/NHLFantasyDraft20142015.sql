-- The bundled database asset NHLFantasyDraft20142015: the build makes it from this text with sqlite3.
-- Made-up players. A stat table row is one player's season; the app recomputes Overall.
-- Each pool statistic has a raw column and a <stat>Norm column (the share of the best of its season).
-- NhlplayerStats holds the 2013-2014 season, NhlplayerStats2013 the 2012-2013 season, NhlGoalerStats both:
-- the skaters' two seasons are computed together in NhlplayerStats, then the 2012-2013 rows move out.

CREATE TABLE NhlplayerStats (_id INTEGER PRIMARY KEY, PlayerId TEXT, Name TEXT, Position TEXT, Team TEXT, Year TEXT,
  Overall NUMERIC DEFAULT 0, Fav INTEGER DEFAULT 0, isPicked INTEGER DEFAULT 0,
  GP INTEGER, G INTEGER, A INTEGER, Pts INTEGER, PlusMinus INTEGER, PIM INTEGER, Hits INTEGER, Bks INTEGER,
  FW INTEGER, FL INTEGER, FOPct REAL, PPG INTEGER, PPA INTEGER, SHG INTEGER, SHA INTEGER, GW INTEGER, SOG INTEGER, Pct REAL,
  GNorm REAL, ANorm REAL, PtsNorm REAL, PlusMinusNorm REAL, PIMNorm REAL, HitsNorm REAL, BksNorm REAL,
  SOGNorm REAL, FOPctNorm REAL, PctNorm REAL);
CREATE TABLE NhlplayerStatsDetails (_id INTEGER PRIMARY KEY, PlayerId TEXT, Year TEXT, GP INTEGER, G INTEGER, A INTEGER,
  Pts INTEGER, PlusMinus INTEGER, PIM INTEGER, Hits INTEGER, Bks INTEGER, FW INTEGER, FL INTEGER, FO REAL,
  PPG INTEGER, PPA INTEGER, SHG INTEGER, SHA INTEGER, GW INTEGER, SOG INTEGER, Pct REAL);
CREATE TABLE NhlGoalerStats (_id INTEGER PRIMARY KEY, PlayerId TEXT, Name TEXT, Position TEXT, Team TEXT, Year TEXT,
  Overall NUMERIC DEFAULT 0, Fav INTEGER DEFAULT 0, isPicked INTEGER DEFAULT 0,
  GP INTEGER, GS INTEGER, W INTEGER, L INTEGER, OTL INTEGER, MIN INTEGER, GA INTEGER, GAA REAL, SA INTEGER, SV INTEGER,
  SVP REAL, SO INTEGER, WNorm REAL, GAANorm REAL, SVPNorm REAL, SONorm REAL);
CREATE TABLE NhlPlayersBio (_id INTEGER PRIMARY KEY, PlayerId TEXT, Number TEXT, Height TEXT, Weight INTEGER,
  Shoots TEXT, BornMonth TEXT, BornYear INTEGER, BirthPlace TEXT, BirthState TEXT);
CREATE TABLE NhlFavorites (_id INTEGER PRIMARY KEY, PlayerId TEXT, Name TEXT, Position TEXT, Team TEXT,
  Overall NUMERIC DEFAULT 0, isPicked INTEGER DEFAULT 0);

INSERT INTO NhlplayerStats (PlayerId, Name, Position, Team, Year, GP, G, A, PlusMinus, PIM, Hits, Bks, FW, FL, PPG, PPA, SHG, SHA, GW, SOG) VALUES
('nhl.com/ice/player/9000001', 'Marc Tremblay', 'C', 'MTL', '2013-2014', 70, 10, 23, -12, 17, 167, 16, 687, 748, 0, 8, 0, 0, 0, 191),
('nhl.com/ice/player/9000002', 'Owen Fairbanks', 'C', 'TOR', '2013-2014', 73, 6, 19, -10, 78, 138, 13, 923, 739, 0, 3, 2, 2, 2, 95),
('nhl.com/ice/player/9000003', 'Lukas Brandt', 'C', 'CGY', '2013-2014', 78, 26, 15, -1, 13, 172, 18, 648, 664, 2, 4, 0, 2, 4, 176),
('nhl.com/ice/player/9000004', 'Jesse Caldwell', 'LW', 'EDM', '2013-2014', 63, 11, 19, -9, 78, 212, 14, 41, 8, 4, 3, 1, 2, 3, 160),
('nhl.com/ice/player/9000005', 'Nils Aaberg', 'LW', 'VAN', '2013-2014', 74, 28, 23, 4, 39, 76, 25, 10, 41, 4, 8, 1, 1, 7, 176),
('nhl.com/ice/player/9000006', 'Ryan O''Dell', 'LW', 'BOS', '2013-2014', 79, 6, 17, 17, 61, 72, 31, 14, 36, 3, 0, 2, 0, 2, 226),
('nhl.com/ice/player/9000007', 'Dmitri Volkov', 'RW', 'NYR', '2013-2014', 70, 20, 29, 7, 84, 157, 47, 56, 34, 1, 1, 1, 1, 5, 116),
('nhl.com/ice/player/9000008', 'Tyler Hastings', 'RW', 'CHI', '2013-2014', 61, 16, 26, 21, 65, 102, 34, 47, 27, 0, 7, 1, 0, 4, 109),
('nhl.com/ice/player/9000009', 'Sam Kowalski', 'RW', 'PIT', '2013-2014', 75, 5, 19, 3, 24, 219, 25, 30, 30, 1, 1, 0, 1, 1, 220),
('nhl.com/ice/player/9000010', 'Ethan Moreau', 'D', 'OTT', '2013-2014', 68, 4, 34, 12, 78, 101, 150, 0, 0, 1, 5, 2, 1, 0, 118),
('nhl.com/ice/player/9000011', 'Karl Lindqvist', 'D', 'DET', '2013-2014', 62, 3, 14, -1, 37, 33, 122, 0, 0, 2, 1, 1, 1, 0, 117),
('nhl.com/ice/player/9000012', 'Jordan Pike', 'D', 'WPG', '2013-2014', 73, 9, 23, 24, 80, 111, 76, 0, 0, 4, 0, 1, 2, 3, 181);
INSERT INTO NhlplayerStats (PlayerId, Name, Position, Team, Year, GP, G, A, PlusMinus, PIM, Hits, Bks, FW, FL, PPG, PPA, SHG, SHA, GW, SOG) VALUES
('nhl.com/ice/player/9000001', 'Marc Tremblay', 'C', 'MTL', '2012-2013', 46, 15, 10, 15, 89, 132, 13, 597, 484, 1, 3, 0, 0, 2, 233),
('nhl.com/ice/player/9000002', 'Owen Fairbanks', 'C', 'TOR', '2012-2013', 40, 4, 7, 21, 27, 167, 16, 686, 764, 0, 0, 0, 2, 1, 118),
('nhl.com/ice/player/9000003', 'Lukas Brandt', 'C', 'CGY', '2012-2013', 44, 13, 18, 8, 68, 61, 17, 934, 699, 3, 7, 1, 1, 0, 116),
('nhl.com/ice/player/9000004', 'Jesse Caldwell', 'LW', 'EDM', '2012-2013', 41, 12, 19, 1, 69, 207, 20, 38, 6, 1, 5, 0, 2, 4, 86),
('nhl.com/ice/player/9000005', 'Nils Aaberg', 'LW', 'VAN', '2012-2013', 48, 12, 20, -10, 41, 162, 33, 15, 27, 1, 5, 2, 0, 4, 129),
('nhl.com/ice/player/9000006', 'Ryan O''Dell', 'LW', 'BOS', '2012-2013', 43, 14, 19, -1, 33, 162, 41, 27, 51, 0, 0, 1, 1, 2, 129),
('nhl.com/ice/player/9000007', 'Dmitri Volkov', 'RW', 'NYR', '2012-2013', 45, 17, 21, 7, 54, 50, 24, 11, 19, 3, 3, 1, 0, 3, 244),
('nhl.com/ice/player/9000008', 'Tyler Hastings', 'RW', 'CHI', '2012-2013', 40, 16, 21, 7, 90, 51, 17, 29, 55, 5, 3, 1, 0, 3, 242),
('nhl.com/ice/player/9000009', 'Sam Kowalski', 'RW', 'PIT', '2012-2013', 45, 4, 21, 10, 67, 132, 15, 51, 15, 0, 2, 0, 0, 2, 199),
('nhl.com/ice/player/9000010', 'Ethan Moreau', 'D', 'OTT', '2012-2013', 42, 6, 21, 23, 68, 198, 104, 0, 0, 1, 8, 2, 0, 0, 83),
('nhl.com/ice/player/9000011', 'Karl Lindqvist', 'D', 'DET', '2012-2013', 41, 5, 19, -7, 63, 79, 165, 0, 0, 0, 0, 1, 0, 1, 208),
('nhl.com/ice/player/9000012', 'Jordan Pike', 'D', 'WPG', '2012-2013', 43, 6, 13, 1, 77, 137, 166, 0, 0, 1, 0, 2, 1, 1, 249);

UPDATE NhlplayerStats SET Pts = G + A, Pct = ROUND(G * 1.0 / SOG, 3),
  FOPct = CASE WHEN FW + FL > 0 THEN ROUND(FW * 1.0 / (FW + FL), 3) ELSE 0 END;
-- Norm: the stat as a share of the best of its season (Plus Minus from the worst to the best)
CREATE TEMP TABLE Best AS SELECT Year, MAX(G) G, MAX(A) A, MAX(Pts) Pts, MIN(PlusMinus) WorstPlusMinus,
  MAX(PlusMinus) PlusMinus, MAX(PIM) PIM, MAX(Hits) Hits, MAX(Bks) Bks, MAX(SOG) SOG, MAX(FOPct) FOPct, MAX(Pct) Pct
  FROM NhlplayerStats GROUP BY Year;
UPDATE NhlplayerStats SET GNorm = NhlplayerStats.G * 1.0 / b.G, ANorm = NhlplayerStats.A * 1.0 / b.A,
  PtsNorm = NhlplayerStats.Pts * 1.0 / b.Pts, PIMNorm = NhlplayerStats.PIM * 1.0 / b.PIM,
  PlusMinusNorm = (NhlplayerStats.PlusMinus - b.WorstPlusMinus) * 1.0 / (b.PlusMinus - b.WorstPlusMinus),
  HitsNorm = NhlplayerStats.Hits * 1.0 / b.Hits, BksNorm = NhlplayerStats.Bks * 1.0 / b.Bks,
  SOGNorm = NhlplayerStats.SOG * 1.0 / b.SOG, FOPctNorm = NhlplayerStats.FOPct / b.FOPct,
  PctNorm = NhlplayerStats.Pct / b.Pct
  FROM Best b WHERE b.Year = NhlplayerStats.Year;

INSERT INTO NhlplayerStatsDetails (PlayerId, Year, GP, G, A, Pts, PlusMinus, PIM, Hits, Bks, FW, FL, FO,
  PPG, PPA, SHG, SHA, GW, SOG, Pct)
  SELECT PlayerId, Year, GP, G, A, Pts, PlusMinus, PIM, Hits, Bks, FW, FL, FOPct, PPG, PPA, SHG, SHA, GW, SOG, Pct
  FROM NhlplayerStats ORDER BY PlayerId, Year DESC;

-- The stat tables are only updated, never inserted into, so the copy needs no key or defaults
CREATE TABLE NhlplayerStats2013 AS SELECT * FROM NhlplayerStats WHERE Year = '2012-2013';
DELETE FROM NhlplayerStats WHERE Year = '2012-2013';

INSERT INTO NhlGoalerStats (PlayerId, Name, Position, Team, Year, GP, GS, W, L, OTL, MIN, GA, SA, SO) VALUES
('nhl.com/ice/player/9000021', 'Pierre Lavoie', 'G', 'MTL', '2013-2014', 63, 59, 32, 27, 0, 3514, 151, 1766, 0),
('nhl.com/ice/player/9000022', 'Anton Sorensen', 'G', 'TOR', '2013-2014', 59, 58, 38, 11, 9, 3620, 170, 2167, 7),
('nhl.com/ice/player/9000023', 'Cole Whitaker', 'G', 'CHI', '2013-2014', 64, 64, 38, 12, 14, 3859, 174, 2032, 7),
('nhl.com/ice/player/9000021', 'Pierre Lavoie', 'G', 'MTL', '2012-2013', 28, 24, 8, 7, 9, 1464, 57, 630, 7),
('nhl.com/ice/player/9000022', 'Anton Sorensen', 'G', 'TOR', '2012-2013', 25, 25, 15, 7, 3, 1631, 80, 918, 3),
('nhl.com/ice/player/9000023', 'Cole Whitaker', 'G', 'CHI', '2012-2013', 33, 30, 18, 10, 2, 1892, 80, 1000, 4);
INSERT INTO NhlPlayersBio (PlayerId, Number, Height, Weight, Shoots, BornMonth, BornYear, BirthPlace, BirthState) VALUES
('nhl.com/ice/player/9000001', '73', '6-0', 189, 'R', 'Mar', 1988, 'Quebec City', 'QC'),
('nhl.com/ice/player/9000002', '27', '6-1', 209, 'L', 'Dec', 1985, 'Toronto', 'ON'),
('nhl.com/ice/player/9000003', '59', '6-3', 211, 'L', 'Nov', 1987, 'Calgary', 'AB'),
('nhl.com/ice/player/9000004', '19', '6-1', 225, 'R', 'Sep', 1990, 'Red Deer', 'AB'),
('nhl.com/ice/player/9000005', '55', '6-2', 206, 'L', 'Jun', 1989, 'Oslo', 'NOR'),
('nhl.com/ice/player/9000006', '17', '6-0', 203, 'L', 'Jun', 1992, 'Boston', 'MA'),
('nhl.com/ice/player/9000007', '52', '6-3', 208, 'L', 'Jul', 1989, 'Moscow', 'RUS'),
('nhl.com/ice/player/9000008', '58', '6-4', 219, 'R', 'Sep', 1985, 'Chicago', 'IL'),
('nhl.com/ice/player/9000009', '42', '6-0', 194, 'L', 'Feb', 1988, 'Pittsburgh', 'PA'),
('nhl.com/ice/player/9000010', '11', '6-2', 182, 'L', 'May', 1986, 'Lyon', 'FRA'),
('nhl.com/ice/player/9000011', '87', '6-3', 223, 'R', 'Jul', 1986, 'Malmo', 'SWE'),
('nhl.com/ice/player/9000012', '32', '6-4', 212, 'R', 'Dec', 1989, 'Winnipeg', 'MB'),
('nhl.com/ice/player/9000021', '56', '6-0', 197, 'L', 'Dec', 1986, 'Trois-Rivieres', 'QC'),
('nhl.com/ice/player/9000022', '29', '6-3', 184, 'R', 'Jan', 1994, 'Aarhus', 'DEN'),
('nhl.com/ice/player/9000023', '40', '6-0', 196, 'L', 'Oct', 1987, 'Duluth', 'MN');

UPDATE NhlGoalerStats SET GAA = ROUND(GA * 60.0 / MIN, 2), SV = SA - GA, SVP = ROUND((SA - GA) * 1.0 / SA, 3);
-- GAA is better when lower, so its Norm is the season's best GAA over the goaler's
CREATE TEMP TABLE BestGoaler AS SELECT Year, MAX(W) W, MIN(GAA) GAA, MAX(SVP) SVP, MAX(SO) SO
  FROM NhlGoalerStats GROUP BY Year;
UPDATE NhlGoalerStats SET WNorm = NhlGoalerStats.W * 1.0 / b.W, GAANorm = b.GAA / NhlGoalerStats.GAA,
  SVPNorm = NhlGoalerStats.SVP / b.SVP, SONorm = NhlGoalerStats.SO * 1.0 / b.SO
  FROM BestGoaler b WHERE b.Year = NhlGoalerStats.Year;
