// STUB DATA, not the real geocoding or Places services: the small place list that stubs/server.js
// answers from. Areas are centred on real cities; the well-known mosques and restaurants are at
// their real places, entries marked "sample" are made-up examples around the Nearby screen's
// default point in Shanghai (31.110397, 121.373726).

// Reverse geocoding: the nearest area within GEOCODE_RADIUS_KM answers.
exports.GEOCODE_RADIUS_KM = 40;

// [lat, lng, sublocality_level_1, locality, administrative_area_level_1 (long, short), country (long, short)]
exports.areas = [
	[31.1129, 121.3817, 'Minhang', 'Shanghai', 'Shanghai', 'Shanghai', 'China', 'CN'],
	[31.2317, 121.4846, 'Huangpu', 'Shanghai', 'Shanghai', 'Shanghai', 'China', 'CN'],
	[39.9288, 116.4160, 'Dongcheng', 'Beijing', 'Beijing', 'Beijing', 'China', 'CN'],
	[21.4225, 39.8262, 'Al Haram', 'Mecca', 'Makkah Province', 'Makkah Province', 'Saudi Arabia', 'SA'],
	[24.4686, 39.6142, 'Al Haram', 'Medina', 'Al Madinah Province', 'Al Madinah Province', 'Saudi Arabia', 'SA'],
	[30.0444, 31.2357, 'Qasr El Nil', 'Cairo', 'Cairo Governorate', 'Cairo Governorate', 'Egypt', 'EG'],
	[41.0186, 28.9397, 'Fatih', 'Istanbul', 'Istanbul', 'Istanbul', 'Turkey', 'TR'],
	[-6.1754, 106.8272, 'Gambir', 'Jakarta', 'Jakarta', 'Jakarta', 'Indonesia', 'ID'],
	[3.1478, 101.6953, 'Bukit Bintang', 'Kuala Lumpur', 'Federal Territory of Kuala Lumpur', 'Kuala Lumpur', 'Malaysia', 'MY'],
	[24.8607, 67.0011, 'Saddar', 'Karachi', 'Sindh', 'Sindh', 'Pakistan', 'PK'],
	[23.8103, 90.4125, 'Ramna', 'Dhaka', 'Dhaka Division', 'Dhaka Division', 'Bangladesh', 'BD'],
	[35.6892, 51.3890, 'District 12', 'Tehran', 'Tehran Province', 'Tehran Province', 'Iran', 'IR'],
	[28.6315, 77.2167, 'Connaught Place', 'New Delhi', 'Delhi', 'DL', 'India', 'IN'],
	[51.5074, -0.1278, 'Westminster', 'London', 'England', 'England', 'United Kingdom', 'GB'],
	[48.8566, 2.3522, 'Paris 4e', 'Paris', 'Île-de-France', 'IDF', 'France', 'FR'],
	[40.7831, -73.9712, 'Manhattan', 'New York', 'New York', 'NY', 'United States', 'US'],
];

// Nearby search: [kind ('mosque' or 'halal'), name, vicinity, lat, lng]
exports.places = [
	// Shanghai, around the default point
	['mosque', 'Minhang Mosque (sample)', 'Qibao, Minhang District, Shanghai', 31.1552, 121.3520],
	['halal', 'Lanzhou Beef Noodles (sample)', 'Qibao, Minhang District, Shanghai', 31.1558, 121.3480],
	['halal', 'Xinjiang Restaurant (sample)', 'Xinzhuang, Minhang District, Shanghai', 31.1112, 121.3853],
	['halal', 'Uyghur Restaurant (sample)', 'Hongqiao, Changning District, Shanghai', 31.1968, 121.3995],
	// real, but farther than the app's 15 km radius from the default point
	['mosque', 'Huxi Mosque', '3 Lane 1328 Changde Road, Putuo District, Shanghai', 31.2366, 121.4399],
	['mosque', 'Songjiang Mosque', 'Zhongshan East Road, Songjiang District, Shanghai', 31.0044, 121.2285],
	['mosque', 'Xiaotaoyuan Mosque', '52 Xiaotaoyuan Street, Huangpu District, Shanghai', 31.2218, 121.4906],
	// London
	['mosque', 'East London Mosque', '82-92 Whitechapel Road, London', 51.5176, -0.0654],
	['mosque', 'London Central Mosque', '146 Park Road, London', 51.5287, -0.1644],
	['mosque', 'Brick Lane Mosque', '59 Brick Lane, London', 51.5205, -0.0716],
	['halal', 'Tayyabs', '83-89 Fieldgate Street, London', 51.5171, -0.0632],
	['halal', 'Lahore Kebab House', '2-10 Umberston Street, London', 51.5139, -0.0627],
	// Mecca
	['mosque', 'Masjid al-Haram', 'Al Haram, Mecca', 21.4225, 39.8262],
	['mosque', 'Masjid al-Jinn', 'Al Hajun, Mecca', 21.4319, 39.8287],
	['mosque', 'Masjid Aisha', 'At Tan\'im, Mecca', 21.4653, 39.7898],
	['halal', 'Al Baik (sample)', 'Ibrahim Al Khalil Street, Mecca', 21.4195, 39.8236],
	// Jakarta
	['mosque', 'Istiqlal Mosque', 'Jalan Taman Wijaya Kusuma, Jakarta', -6.1702, 106.8312],
	['mosque', 'Sunda Kelapa Mosque', 'Jalan Taman Sunda Kelapa, Menteng, Jakarta', -6.2007, 106.8327],
	['halal', 'Sate Khas Senayan (sample)', 'Menteng, Jakarta', -6.1915, 106.8343],
	// Cairo
	['mosque', 'Al-Azhar Mosque', 'Al Azhar Street, Cairo', 30.0457, 31.2627],
	['mosque', 'Mosque of Muhammad Ali', 'Citadel of Saladin, Cairo', 30.0287, 31.2599],
	['halal', 'Koshary Abou Tarek', '16 Maarouf Street, Cairo', 30.0501, 31.2394],
	// Istanbul
	['mosque', 'Sultan Ahmed Mosque', 'Sultanahmet, Fatih, Istanbul', 41.0054, 28.9768],
	['mosque', 'Süleymaniye Mosque', 'Süleymaniye, Fatih, Istanbul', 41.0162, 28.9639],
	['halal', 'Tarihi Sultanahmet Köftecisi', 'Divanyolu Caddesi, Fatih, Istanbul', 41.0083, 28.9770],
];
