// Server logic of the Wait app (cloud functions the app calls).

// LoginActivity (Google login): sets the known user's password when the Google id matches.
Parse.Cloud.define('resetGooglePasswd', async function (request) {
    const query = new Parse.Query(Parse.User);
    query.equalTo('username', request.params.username);
    const user = await query.first({ useMasterKey: true });
    if (!user || !request.params.googleid || user.get('googleid') !== request.params.googleid) {
        throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No user with this Google id.');
    }
    user.setPassword(request.params.password);
    await user.save(null, { useMasterKey: true });
    return 'ok';
});

// Admin ban / unban: a client cannot modify another user.
Parse.Cloud.define('resetBanned', async function (request) {
    const query = new Parse.Query(Parse.User);
    const user = await query.get(request.params.userId, { useMasterKey: true });
    user.set('isBanned', request.params.isBanned);
    await user.save(null, { useMasterKey: true });
    return 'ok';
});

// Push to the installations of the given users: POST /push needs the master key.
Parse.Cloud.define('sendPush', async function (request) {
    const query = new Parse.Query(Parse.Installation);
    query.containedIn('user', request.params.userIds.map(function (userId) {
        return Parse.User.createWithoutData(userId);
    }));
    await Parse.Push.send({ where: query, data: request.params.data }, { useMasterKey: true });
    return 'ok';
});
