// Stand-in for Foursquare: the venues explore API and the explore web page, answered from venues.json.
const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.env.FOURSQUARE_PORT || 8086);
const base = 'http://localhost:' + port;
const venues = JSON.parse(fs.readFileSync(path.join(__dirname, 'venues.json'), 'utf8'));
// A 1x1 PNG for every photo and category icon.
const png = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==', 'base64');

function distanceMetres(lat1, lng1, lat2, lng2) {
    const rad = Math.PI / 180;
    const a = Math.pow(Math.sin((lat2 - lat1) * rad / 2), 2)
        + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.pow(Math.sin((lng2 - lng1) * rad / 2), 2);
    return 2 * 6371000 * Math.asin(Math.sqrt(a));
}

function matches(venue, text) {
    return !text || venue.name.toLowerCase().indexOf(text.toLowerCase()) >= 0;
}

function escapeHtml(text) {
    return text.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function send(res, status, type, body) {
    res.writeHead(status, { 'Content-Type': type });
    res.end(body);
}

// GET /v2/venues/explore?ll=lat,lng&radius=..&limit=..[&query=..]
function explore(params, res) {
    const ll = (params.get('ll') || '').split(',').map(Number);
    if (ll.length !== 2 || isNaN(ll[0]) || isNaN(ll[1])) {
        send(res, 400, 'application/json', JSON.stringify({ meta: { code: 400, errorType: 'param_error', errorDetail: 'Must provide parameter ll' }, response: {} }));
        return;
    }
    const radius = Number(params.get('radius') || 100000);
    const limit = Number(params.get('limit') || 30);
    const items = venues.map(function (venue) {
        return { venue: venue, distance: Math.round(distanceMetres(ll[0], ll[1], venue.lat, venue.lng)) };
    }).filter(function (item) {
        return item.distance <= radius && matches(item.venue, params.get('query'));
    }).sort(function (a, b) {
        return a.distance - b.distance;
    }).slice(0, limit).map(function (item) {
        const venue = item.venue;
        return {
            venue: {
                id: venue.id,
                name: venue.name,
                location: { formattedAddress: venue.address, distance: item.distance, lat: venue.lat, lng: venue.lng },
                // "photo": null gives a photo group that holds no items
                photos: { count: venue.photo ? 1 : 0, groups: venue.photo === undefined ? [] : [{ items: venue.photo ? [{ prefix: base + venue.photo.prefix, suffix: venue.photo.suffix }] : [] }] },
                categories: [{ icon: { prefix: base + venue.icon.prefix, suffix: venue.icon.suffix } }],
            },
        };
    });
    send(res, 200, 'application/json', JSON.stringify({ meta: { code: 200 }, response: { totalResults: items.length, groups: [{ type: 'Recommended Places', name: 'recommended', items: items }] } }));
}

// GET /explore?mode=url&ne=lat,lng&sw=lat,lng[&q=..]: one <li data-id> per venue inside the box.
function explorePage(params, res) {
    const ne = (params.get('ne') || '').split(',').map(Number);
    const sw = (params.get('sw') || '').split(',').map(Number);
    // The app builds the box from a venue's own coordinates: allow for rounding at its edge.
    const slack = 1e-6;
    const items = venues.filter(function (venue) {
        return venue.lat <= ne[0] + slack && venue.lat >= sw[0] - slack
            && venue.lng <= ne[1] + slack && venue.lng >= sw[1] - slack
            && matches(venue, params.get('q'));
    }).map(function (venue) {
        const img = venue.photo ? base + venue.photo.prefix + '100x100' + venue.photo.suffix : base + venue.icon.prefix + 'bg_32.png';
        return '<li class="card" data-id="' + venue.id + '">'
            + '<div class="photoContainer"><img src="' + img + '"></div>'
            + '<div class="venueName"><a href="/v/' + venue.id + '">' + escapeHtml(venue.name) + '</a></div>'
            + '<div class="venueAddress">' + escapeHtml(venue.address.join(', ')) + '</div>'
            + '</li>';
    });
    send(res, 200, 'text/html; charset=utf-8', '<!DOCTYPE html><html><head><title>Explore</title></head><body><ul class="recommendationList">' + items.join('') + '</ul></body></html>');
}

http.createServer(function (req, res) {
    const url = new URL(req.url, base);
    if (url.pathname === '/v2/venues/explore') {
        explore(url.searchParams, res);
    } else if (url.pathname === '/explore') {
        explorePage(url.searchParams, res);
    } else if (url.pathname.startsWith('/img/') && url.pathname.endsWith('.png')) {
        send(res, 200, 'image/png', png);
    } else {
        send(res, 404, 'text/plain', 'Not found');
    }
}).listen(port, function () {
    console.log('Foursquare stand-in on ' + base);
});
